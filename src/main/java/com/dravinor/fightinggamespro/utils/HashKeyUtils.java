/*
 * Derives a key string from the app's signing certificate: the SHA digest of the first signature,
 * encoded with Base64.DEFAULT, which adds a trailing line break. Returns null when the package
 * lookup or the digest algorithm fails, or when there is no signature. MainActivity uses the
 * result as the zip password.
 */
package com.dravinor.fightinggamespro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashKeyUtils {

    public static String getHashKey(Context context) {
        String hashKey = null;
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used
            if (packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                final MessageDigest messageDigest = MessageDigest
                        .getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                hashKey = Base64.encodeToString(messageDigest.digest(),
                        Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return hashKey;
    }
}
