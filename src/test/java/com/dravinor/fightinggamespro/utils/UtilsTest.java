/*
 * Unit tests for the small helpers. They cover the hash key built from package signatures, zip
 * extraction with a password, RandomUtils' tap countdown stored in shared preferences, LogUtils
 * against the project's own Log class, and StringUtils.valid. Launch.sign sets the signatures each
 * hash case needs.
 */
package com.dravinor.fightinggamespro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import com.dravinor.fightinggamespro.Launch;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hashKeyIsBase64OfShaOfFirstSignatureWithNewline() throws Exception {
        // Two signatures are set, and only the first is hashed. The expected key is the standard
        // Base64 of its SHA-1 digest with a newline appended.
        Launch.sign(app, new Signature("first".getBytes()), new Signature("second".getBytes()));
        String expected = java.util.Base64.getEncoder()
                .encodeToString(MessageDigest.getInstance("SHA-1").digest("first".getBytes())) + "\n";
        assertEquals(expected, HashKeyUtils.getHashKey(app));

        // With no signatures at all, the hash key is null instead of an exception.
        Launch.sign(app, new Signature[0]);
        assertNull(HashKeyUtils.getHashKey(app));
    }

    @Test
    public void unzipExtractsIntoNewFolderAndFailsOnWrongPasswordOrNonZip() throws Exception {
        File source = new File(app.getCacheDir(), "game.iso");
        Files.write(source.toPath(), "game".getBytes());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("secret");
        File archive = new File(app.getCacheDir(), "game.obb");
        new ZipFile(archive).addFile(source, parameters);
        // The target folder does not exist yet, so unzip has to create it.
        File target = new File(app.getCacheDir(), "out/data");

        assertTrue(ExtractAllFilesWithInputStreams.unzip(archive.getPath(), target.getPath(), "secret"));
        assertArrayEquals("game".getBytes(), Files.readAllBytes(new File(target, "game.iso").toPath()));

        File other = new File(app.getCacheDir(), "other");
        // A wrong password must return false instead of throwing.
        assertFalse(ExtractAllFilesWithInputStreams.unzip(archive.getPath(), other.getPath(), "wrong"));
        // Input that is not a zip at all must also return false.
        assertFalse(ExtractAllFilesWithInputStreams.unzip(source.getPath(), other.getPath(), "secret"));
    }

    @Test
    public void nextIntCountsBudgetDownThenResetsItInRange() {
        RandomUtils random = new RandomUtils(app);
        // On a fresh install, the first 299 calls return false and the 300th returns true. After
        // that, the stored number_tap value must lie in the half-open range 5 to 10, that is 5
        // through 9.
        for (int i = 0; i < 299; i++) {
            assertFalse(random.nextInt(5, 10));
        }
        assertTrue(random.nextInt(5, 10));
        int budget = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("number_tap", -1);
        assertTrue(budget >= 5 && budget < 10);
    }

    @Test
    public void logWritesOnlyThroughLogUtils() {
        // Any object is accepted: null is written as the text "null" and 42 as "42", both at INFO
        // under the fixed tag checked below.
        LogUtils.log(null);
        LogUtils.log(42);
        // These calls use the package's own Log class, and the empty log for Log.TAG shows that
        // they write nothing.
        Log.i("hidden");
        Log.e("hidden");
        assertTrue(ShadowLog.getLogsForTag(Log.TAG).isEmpty());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("tag--------").get(0);
        assertEquals(android.util.Log.INFO, item.type);
        assertEquals("null", item.msg);
        assertEquals("42", ShadowLog.getLogsForTag("tag--------").get(1).msg);
    }

    @Test
    public void validMeansNonEmpty() {
        assertFalse(StringUtils.valid(null));
        assertFalse(StringUtils.valid(""));
        // A string of whitespace still counts as valid, because only null and empty strings are
        // rejected.
        assertTrue(StringUtils.valid(" "));
    }
}
