/*
 * Runs the launcher's whole start-up once under Robolectric against a real game file named by the
 * "game" system property, doing what the installer and the user would do first. It signs the
 * package, prints the resulting hash key, grants storage permission and copies the file to where
 * the launcher looks for it. It then creates MainActivity, clicks start and polls the main looper
 * until the activity finishes or the start button is clickable again. Afterwards it prints the
 * info logs, the latest toast and the activity that was started. The two sign methods and
 * obbFolder are shared with the other tests.
 */
package com.dravinor.fightinggamespro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravinor.fightinggamespro.utils.HashKeyUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: does what Android and the user would, then creates MainActivity and taps start.
 * Run: mvn -q test -Dtest=Launch -Dgame=PATH (a .iso or an .obb).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Gives the package its signing certificates, as Android's installer does. */
    public static void sign(Context context, Signature... signatures) {
        // This edits the shadow package manager's own record for the package, so later package
        // lookups see these signatures. Each call replaces the previous array, and an empty array
        // leaves the package with no signatures, for which UtilsTest expects a null hash key.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = signatures;
    }

    /**
     * Uses one fixed certificate, so the hash key is the same on every run and tests can encrypt
     * archives with it ahead of time.
     */
    static void sign(Context context) {
        sign(context, new Signature("launcher-certificate".getBytes()));
    }

    /** Where the app looks for the .obb archive. */
    static File obbFolder(Context context) {
        // Follows the Android/obb/<package name> layout under external storage. Tests create this
        // folder before they write main.obb into it.
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sign(app);
        // Uses print rather than println because UtilsTest shows that the hash key already ends
        // with a newline.
        System.out.print("signing hash (the .obb password): " + HashKeyUtils.getHashKey(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The property must be set; without it getProperty returns null and the File constructor
        // throws NullPointerException.
        File game = new File(System.getProperty("game"));
        // For example, -Dgame=/tmp/x.obb goes to the obb folder, and any other name, such as
        // /tmp/game.iso, goes to files/data, where MainActivityTest places an already extracted
        // image.
        File folder = game.getName().endsWith(".obb") ? obbFolder(app) : new File(app.getFilesDir(), "data");
        folder.mkdirs();
        // REPLACE_EXISTING lets repeated runs overwrite the copy left by an earlier run.
        Files.copy(game.toPath(), new File(folder, game.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView progress = activity.findViewById(R.id.text_download);
        View start = activity.findViewById(R.id.start);
        start.performClick();
        String shown = "";
        // This allows at most 3000 rounds of a 10 ms sleep, so about 30 seconds plus idle time. It
        // stops early on a hand-off, when the activity is finishing, or on a failure, when start
        // is clickable again. Each idle runs main-thread work posted from the background, such as
        // progress text.
        for (int i = 0; i < 3000 && !activity.isFinishing() && !start.isClickable(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // contentEquals compares the CharSequence directly, so only changes in the text are
            // printed.
            if (!shown.contentEquals(progress.getText())) {
                shown = progress.getText().toString();
                System.out.println("progress: " + shown);
            }
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.INFO) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
        // This returns null when no activity was started, which the next line reports as nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + (started == null ? "nothing"
                : started.getComponent().getClassName() + " " + started.getData()));
        System.out.println("launcher finished: " + activity.isFinishing());
    }
}
