package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (see InterstitialAd).
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
