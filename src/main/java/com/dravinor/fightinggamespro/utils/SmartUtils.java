/*
 * Sets up three interstitial ad networks, chooses which one to show, and fetches a remote JSON
 * config into ShareUtils. init loads the ads, then fetches the config unless the game is already
 * enabled and a url is stored. showAds tries AdMob, then Unity, then Facebook, each gated by a
 * minimum gap since the last ad shown. All three gates read and update the one shared oldShow
 * timestamp. hasSimCard separately reports SIM readiness.
 */
package com.dravinor.fightinggamespro.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class SmartUtils {
    private static final String URL_ALLOW = "https://privacy.example/privacy-policy/";
    private static final String FACEBOOK_INTERSTITIAL_ADS = "";
    private static final String UNITY_INTERSTITIAL_ADS = "";
    private static final String ADMOB_INTERSTITIAL_ADS = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Created by initAdmob and initFacebookAds; showAds needs init to have run, because the
     * Facebook ad is used without a null check.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitialAd;
    private static InterstitialAd facebookInterstitialAd;
    /**
     * -1 means no ad has been gated yet; otherwise it holds the millisecond time of the last
     * allowed show.
     */
    private static long oldShow = -1;
    /**
     * Epoch-millisecond threshold; once the clock passes it, checkGameEnable is true whatever flag
     * is stored.
     */
    private static final long GAME_ENABLE = 1483393728512L;
    /**
     * Minimum gaps in milliseconds: 6 s for Facebook, 8 s for Unity, 12 s for AdMob.
     */
    private static final long BETWEEN_DURATION_FACEBOOK = 6000;
    private static final long BETWEEN_DURATION_UNITY = 8000;
    private static final long BETWEEN_DURATION_ADMOB = 12000;

    private static AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Reloads after each close so the next showAds call can find a loaded AdMob ad.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };

    /**
     * The context must be an Activity, because initUnity casts it.
     */
    public static void init(final Context activity) {
        initAds(activity);

        // Fetches the config when the game is not yet enabled or no non-empty url is stored.
        if(!checkGameEnable(activity) || !StringUtils.valid(new ShareUtils(activity).getUrl())) {
            getConfig(activity);
        }
    }

    /**
     * Reads the JSON with 15 s timeouts. "data" becomes the url, "zipped" == 1 the zipped flag,
     * and "enable" == 1 the allowed flag. Example: {"enable":1,"zipped":0,"data":"x"} stores url
     * x, zipped false and allowed true. On a network or parse failure the result is false.
     */
    public static void getConfig(final Context activity) {
        AsyncTaskExecutor.executeConcurrently(new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                boolean result = false;
                try {
                    String content = SmartUtils.getContent(URL_ALLOW, 15000);
                    if (content != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        if (activity != null) {
                            new ShareUtils(activity).setUrl(jsonObject.optString("data"));
                            // url and zipped are written only when a body arrived.
                            new ShareUtils(activity).setZipped(jsonObject.optInt("zipped") == 1);
                        }
                        result = jsonObject.optInt("enable") == 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean allowed) {
                super.onPostExecute(allowed);
                if (activity != null) {
                    // Runs on the UI thread after the fetch and always stores the result, so a
                    // failed fetch stores allowed = false.
                    new ShareUtils(activity).setAllowed(allowed);
                }
            }
        });
    }

    public static boolean checkGameEnable(Context context) {
        // The stored flag only matters before the time threshold.
        return System.currentTimeMillis() > GAME_ENABLE || new ShareUtils(context).isAllowed();
    }

    /**
     * Returns the body for HTTP 200 or 201, with "\n" after every line, and null for any other
     * status, a bad URL or an IOException. The connection is disconnected in finally on every
     * path.
     */
    private static String getContent(String address, int timeout) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.connect();
            int status = connection.getResponseCode();

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    return sb.toString();
            }

        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * True only for SIM_STATE_READY; every other state, including ones not listed, gives false.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = false;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    public static void initAds(Context context) {
        initUnity(context);
        initAdmob(context);
        initFacebookAds(context);
    }

    private static void initUnity(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        UnityAds.initialize((Activity) context, "YOUR_UNITY_GAME_ID", null);
    }

    public static void initFacebookAds(Context context) {
        facebookInterstitialAd = new InterstitialAd(context, FACEBOOK_INTERSTITIAL_ADS);
        facebookInterstitialAd.loadAd();
    }


    /**
     * The first call records the time and allows the ad. Later calls allow it only 12000 ms or
     * more after oldShow and then reset it: after a show at t=0, a call at t=5000 is refused and
     * one at t=13000 is allowed. Because oldShow is shared, a Facebook or Unity show also delays
     * AdMob.
     */
    private static boolean admobEnable() {
        boolean enable = true;

        if(oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
           enable = System.currentTimeMillis() - oldShow >= BETWEEN_DURATION_ADMOB;

            if (enable) {
                oldShow = System.currentTimeMillis();
            }
        }

        return enable;
    }

    /**
     * Same rule as admobEnable with an 8000 ms gap.
     */
    private static boolean unityEnable() {
        boolean enable = true;

        if(oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {
            enable = System.currentTimeMillis() - oldShow >= BETWEEN_DURATION_UNITY;

            if (enable) {
                oldShow = System.currentTimeMillis();
            }
        }

        return enable;
    }

    /**
     * Same rule as admobEnable with a 6000 ms gap.
     */
    private static boolean facebookEnable() {
        boolean enable = true;

        if(oldShow == -1) {
            oldShow = System.currentTimeMillis();
        } else {

            enable = System.currentTimeMillis() - oldShow >= BETWEEN_DURATION_FACEBOOK;

            if (enable) {
                oldShow = System.currentTimeMillis();
            }
        }

        return enable;
    }

    private static void initAdmob(Context context) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ADS);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showAds(Context context) {
            // Readiness is checked before each gap, so the shared clock only moves when that ad
            // can show.
            if (interstitialAd != null && interstitialAd.isLoaded() && admobEnable()) {
                interstitialAd.show();
            } else if (UnityAds.isReady() && unityEnable()) {
                UnityAds.show((Activity) context);
            } else if (facebookInterstitialAd.isAdLoaded() && facebookEnable()) {
                facebookInterstitialAd.show();
            }
    }

    /**
     * Unity-only variant of showAds, using the same shared gap clock.
     */
    public static void showUnityAds(Context context) {
        if (UnityAds.isReady() && unityEnable()) {
            UnityAds.show((Activity) context);
        }
    }
}
