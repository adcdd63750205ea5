package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (an ad service, not served by the registry). No ad
 * is ever loaded, so isLoaded() stays false and every caller goes straight on.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignores the request, whereas the real loadAd fetches an ad and reports to the listener.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing shows and the listener is not called.
     */
    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
