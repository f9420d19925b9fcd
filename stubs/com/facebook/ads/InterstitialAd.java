// Stand-in for the Facebook Audience Network interstitial ad (an ad service, not rebuilt): no
// network; loading makes it ready at once, show logs one line and uses the ad up.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("FacebookAds", "interstitial shown: " + placementId);
        loaded = false;
    }
}
