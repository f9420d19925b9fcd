/*
 * Tests SmartUtils' ad rotation, config fetch, game-enable check and SIM check. The ad classes on
 * the test classpath log one line under their network's tag for each show, so shown() counts shows
 * per network from ShadowLog. A static block answers https requests from memory with the status in
 * configStatus and a fixed JSON body. setUp resets that status, makes AsyncTasks run inline, calls
 * init and idles so the fetched config is stored, then marks no ad as shown yet. Tests move the
 * shared ad clock by reflection rather than waiting.
 */
package com.dravinor.fightinggamespro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SmartUtilsTest {
    private Activity activity;
    /** The config server's status for the next request; it answers this body with 200. */
    private static int configStatus;

    static {
        // Answers https requests here in place of the config server, which can't be reached.
        try {
            // A JVM accepts only one stream handler factory, so a second call throws an Error,
            // which the catch below ignores. Returning null for protocols other than https leaves
            // their default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public int getResponseCode() {
                            // This is read on each request, so a test can change it before calling
                            // init again.
                            return configStatus;
                        }

                        @Override
                        public InputStream getInputStream() {
                            // The body is the same whatever the status. The test below expects its
                            // fields to appear through ShareUtils as getUrl, getZipped and
                            // isAllowed.
                            return new ByteArrayInputStream(
                                    "{\"data\": \"https://game.example/\", \"zipped\": 1, \"enable\": 1}".getBytes());
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // configStatus is static, so a value of 500 set by an earlier test must not leak into this
        // one.
        configStatus = 200;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Running tasks on the calling thread makes the config fetch finish during init; the idle
        // that follows then delivers the main-thread results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SmartUtils.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A value of -1 means no ad has been shown, so the first showAds is not held back by the
        // gap.
        lastShownAgo(-1);
    }

    /** Moves the shared ad clock, so the gaps are tested without waiting through them. */
    private static void lastShownAgo(long millis) throws Exception {
        Field oldShow = SmartUtils.class.getDeclaredField("oldShow");
        oldShow.setAccessible(true);
        // For example, millis = 9000 sets oldShow to now minus 9000, which reads as the last ad
        // shown 9 seconds ago.
        oldShow.setLong(null, millis < 0 ? -1 : System.currentTimeMillis() - millis);
    }

    /**
     * Counts shows per network as "AdMob Unity Facebook", for example "1 0 0".
     */
    private static String shown() {
        return ShadowLog.getLogsForTag("AdMob").size() + " " + ShadowLog.getLogsForTag("UnityAds").size()
                + " " + ShadowLog.getLogsForTag("FacebookAds").size();
    }

    @Test
    public void showAdsPicksAdMobFirstThenKeepsToTheSharedGap() throws Exception {
        SmartUtils.showAds(activity);
        assertEquals("1 0 0", shown());
        // Called again at once, it shows nothing, because the gap since the AdMob ad has not
        // passed.
        SmartUtils.showAds(activity);
        assertEquals("1 0 0", shown());
        // After 9 seconds, Unity is shown, since the AdMob ad was used up by its show.
        lastShownAgo(9000);
        SmartUtils.showAds(activity);
        assertEquals("1 1 0", shown());
        // After 7 seconds, Facebook is next in turn.
        lastShownAgo(7000);
        SmartUtils.showAds(activity);
        assertEquals("1 1 1", shown());
        // the closed AdMob ad was loaded again
        lastShownAgo(12000);
        SmartUtils.showAds(activity);
        assertEquals("2 1 1", shown());
    }

    @Test
    public void showAdsWithNoAdMobAdLoadedShowsUnity() throws Exception {
        Field admob = SmartUtils.class.getDeclaredField("interstitialAd");
        admob.setAccessible(true);
        // A fresh AdMob ad that was never loaded reports isLoaded false, so showAds moves straight
        // on to Unity.
        admob.set(null, new com.google.android.gms.ads.InterstitialAd(activity));
        SmartUtils.showAds(activity);
        assertEquals("0 1 0", shown());
    }

    @Test
    public void showUnityAdsKeepsToTheUnityGap() throws Exception {
        // The first call, 8 seconds after the last ad, shows Unity. The second call comes at once
        // and is held back, which leaves the count at 1.
        lastShownAgo(8000);
        SmartUtils.showUnityAds(activity);
        SmartUtils.showUnityAds(activity);
        assertEquals("0 1 0", shown());
    }

    @Test
    public void initFetchesConfigOnlyWithoutStoredUrl() {
        // setUp's init found no stored url and fetched the config
        ShareUtils config = new ShareUtils(activity);
        assertEquals("https://game.example/", config.getUrl());
        assertTrue(config.getZipped());
        assertTrue(config.isAllowed());

        // With the stored URL empty, init fetches again, and the 500 status must clear the allowed
        // flag.
        config.setUrl("");
        configStatus = 500;
        SmartUtils.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(config.isAllowed());

        // With a URL already stored, init must not fetch. A fetch would still get 500 and clear
        // the flag, so an allowed flag that stays true proves no request was made.
        config.setUrl("https://config.example/");
        config.setAllowed(true);
        SmartUtils.init(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config.isAllowed());
    }

    @Test
    public void gameIsEnabledOncePastTheDateEvenWhenNotAllowed() {
        new ShareUtils(activity).setAllowed(false);
        // checkGameEnable must return true even with the allowed flag set to false.
        assertTrue(SmartUtils.checkGameEnable(activity));
    }

    @Test
    public void hasSimCardOnlyWhenReady() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as having a SIM card; the absent and not-ready states both
        // give false.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SmartUtils.hasSimCard(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SmartUtils.hasSimCard(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
        assertFalse(SmartUtils.hasSimCard(activity));
    }
}
