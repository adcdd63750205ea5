/*
 * Declares only onAdClosed, unlike the real listener, which also has load, failure and open
 * callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: callers override onAdClosed, which the stand-in never
 * calls because no ad is shown.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
