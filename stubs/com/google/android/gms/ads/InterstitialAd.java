package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd(Context) API, which is not rebuilt here: there is
 * no ad server, so an interstitial never loads and isLoaded stays false; the app then leaves
 * without showing one.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false here; the SDK returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
