// Stand-in for Google Mobile Ads' full-screen ad (the ad service cannot be had here): it never
// loads an ad, so isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Unlike the SDK, setting the id twice never throws.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
