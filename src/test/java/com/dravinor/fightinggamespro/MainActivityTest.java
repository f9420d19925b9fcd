/*
 * Checks MainActivity's start button under Robolectric. The app is signed before each test so that
 * the hash key exists. An image already at data/game.iso is handed off at once without a
 * permission grant. A main.obb in the obb folder, plain or encrypted with the signing hash, is
 * unzipped to that path and then handed off. An archive with the wrong password returns the
 * button, shows a toast and leaves no image. When permission is missing, a dialog appears whose
 * buttons either request the permission or finish the activity. assertHandedOff holds the hand-off
 * checks, and extract holds the arrange-click-poll sequence for archives.
 */
package com.dravinor.fightinggamespro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravinor.fightinggamespro.utils.HashKeyUtils;

import java.io.File;
import java.nio.file.Files;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These bytes are zipped into the archive and then compared with the extracted file, so a
     * match shows that the content passed through whole.
     */
    private static final byte[] GAME = "game image".getBytes();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launch.sign(app);
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private File iso() {
        // Both the ready-made case and the extraction cases use this one path, where the launcher
        // expects the playable image.
        return new File(app.getFilesDir(), "data/game.iso");
    }

    /**
     * A hand-off means a VIEW intent aimed at the PPSSPP activity, carrying the file Uri of the
     * image, while the launcher finishes. If nothing was started the intent is null and the first
     * assertion throws, which fails the test.
     */
    private void assertHandedOff(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("org.ppsspp.ppsspp.PpssppActivity", intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(iso()), intent.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithStartButtonAndHiddenProgress() {
        MainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        // Masks the window flags to check that the keep-screen-on bit is set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void playsExtractedGame() throws Exception {
        // No permission is granted here, yet the click hands off at once with no polling, so an
        // existing image skips both the dialog and extraction.
        iso().getParentFile().mkdirs();
        Files.write(iso().toPath(), GAME);
        MainActivity activity = open();
        activity.findViewById(R.id.start).performClick();
        assertHandedOff(activity);
    }

    @Test
    public void extractsPlainArchiveThenPlays() throws Exception {
        // A null password builds an unencrypted archive.
        extractThenPlay(null);
    }

    @Test
    public void extractsArchiveEncryptedWithSigningHash() throws Exception {
        // The archive is encrypted with exactly the string HashKeyUtils returns, trailing newline
        // included.
        extractThenPlay(HashKeyUtils.getHashKey(app));
    }

    private void extractThenPlay(String password) throws Exception {
        MainActivity activity = extract(password);
        assertArrayEquals(GAME, Files.readAllBytes(iso().toPath()));
        assertHandedOff(activity);
    }

    @Test
    public void failedExtractionGivesTheButtonBackAndPlaysNothing() throws Exception {
        MainActivity activity = extract("not the signing hash");
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.extract_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        // A failed extraction must leave no partial image behind, or the next start would treat it
        // as ready to play.
        assertFalse(iso().exists());
    }

    /** Taps start with an .obb in place and waits until the launcher hands off or gives the button back. */
    private MainActivity extract(String password) throws Exception {
        // Granting permission first makes the click go straight to extraction instead of showing
        // the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File source = new File(app.getCacheDir(), "game.iso");
        Files.write(source.toPath(), GAME);
        ZipParameters parameters = new ZipParameters();
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        Launch.obbFolder(app).mkdirs();
        // zip4j stores the source under its own name, game.iso, so extraction into data yields the
        // path that iso() checks.
        new ZipFile(new File(Launch.obbFolder(app), "main.obb")).addFile(source, parameters);

        MainActivity activity = open();
        ImageView start = activity.findViewById(R.id.start);
        start.performClick();
        // These are checked right after the click and before any idling, so the UI must switch to
        // extraction synchronously in the click handler.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        assertFalse(start.isClickable());
        // The start image must have been swapped to the unzip drawable; Robolectric records which
        // resource the drawable came from.
        assertEquals(R.drawable.unzip, shadowOf(start.getDrawable()).getCreatedFromResId());
        // This allows at most 500 rounds of 10 ms, about 5 seconds, for the background extraction
        // to finish.
        for (int i = 0; i < 500 && !activity.isFinishing() && !start.isClickable(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void asksForStoragePermission() {
        MainActivity activity = open();
        activity.findViewById(R.id.start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permission_storage_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity's results are fed back under this same request code below.
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The results are called directly, as the system would. A denial must show a toast and
        // keep the progress hidden. A later grant must start the flow, shown by the visible
        // progress, without finishing the activity.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_download).getVisibility());

        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingPermissionDialogFinishes() {
        MainActivity activity = open();
        activity.findViewById(R.id.start).performClick();
        // The negative button closes the launcher instead of requesting permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
