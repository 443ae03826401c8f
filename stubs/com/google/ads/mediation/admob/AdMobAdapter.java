package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class, used only as the key of an ad request's network
 * extras (see com.google.android.gms.ads.AdRequest).
 */
public final class AdMobAdapter {
}
