/*
 * Debug-only wrappers over android.util.Log under one fixed tag, with null messages printed as
 * "null". Because DEBUG is a false compile-time constant, every method currently logs nothing.
 */
package com.dravinor.fightinggamespro.utils;

public class Log {
    static final String TAG = "---------------------";
    public static final boolean DEBUG = false;

    public static void i(Object message) {
        if(DEBUG) {
            android.util.Log.i(TAG, message==null?"null":message.toString());
        }
    }

    public static void e(Object message) {
        if(DEBUG) {
            android.util.Log.e(TAG, message==null?"null":message.toString());
        }
    }

    public static void d(Object message) {
        if(DEBUG) {
            android.util.Log.d(TAG, message==null?"null":message.toString());
        }
    }

    public static void w(Object message) {
        if(DEBUG) {
            android.util.Log.w(TAG, message==null?"null":message.toString());
        }
    }
}
