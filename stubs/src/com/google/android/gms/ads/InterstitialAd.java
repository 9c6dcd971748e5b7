/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is ever requested or
 * shown, the calls only run.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads, so isLoaded stays false and show is never reached by the app's checks.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
