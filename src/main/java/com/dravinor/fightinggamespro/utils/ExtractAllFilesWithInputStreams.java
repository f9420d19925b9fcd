/*
 * Extracts a zip archive into a folder synchronously, creating the folder first and setting the
 * password only for encrypted archives. Returns true only when extractAll completes without a
 * ZipException.
 */
package com.dravinor.fightinggamespro.utils;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ExtractAllFilesWithInputStreams {

    public static boolean unzip(String fileZip, String path, String pass) {
        boolean extractSuccess = false;
        ZipFile zipFile;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // mkdirs result only affects logging; extraction is attempted either way.
                if(file.mkdirs()) {
                    Log.i("Create folder before extract");
                }
            }
            zipFile = new ZipFile(fileZip);
            if(zipFile.isEncrypted()) {
                zipFile.setPassword(pass);
            }

            zipFile.extractAll(path);
            extractSuccess = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return extractSuccess;
    }
}
