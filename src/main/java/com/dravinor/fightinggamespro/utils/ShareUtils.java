/*
 * Keeps remote configuration in the app's private SharedPreferences file named after the package.
 * It stores a url (default null), a zipped flag (default true) and an allowed flag (default
 * false). Writes use apply, so they return before the values reach disk, but later reads in the
 * process see them.
 */
package com.dravinor.fightinggamespro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {
    private static final String ALLOWED = "allowed";
    private static final String URL = "url";
    private static final String ZIPPED = "zipped";
    private SharedPreferences sharedPreferences;

    public void setUrl(String url) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(URL, url);
        editor.apply();
    }

    public String getUrl() {
        return sharedPreferences.getString(URL, null);
    }

    public void setZipped(boolean zipped) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ZIPPED, zipped);
        editor.apply();
    }

    public boolean getZipped() {
        return sharedPreferences.getBoolean(ZIPPED, true);
    }

    public ShareUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void setAllowed(boolean allowed) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALLOWED, allowed);
        editor.apply();
    }

    public boolean isAllowed() {
        return sharedPreferences.getBoolean(ALLOWED, false);
    }
}
