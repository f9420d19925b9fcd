// Stand-in for the Unity Ads SDK (an ad service, not rebuilt): no network; initializing makes an
// ad ready at once, show logs one line.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static String gameId;
    private static boolean ready;

    public static void initialize(Activity activity, String id, Object listener) {
        gameId = id;
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "ad shown: " + gameId);
    }
}
