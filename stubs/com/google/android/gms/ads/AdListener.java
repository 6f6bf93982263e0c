// Stands in for AdMob's com.google.android.gms.ads.AdListener (play-services-ads 19.x): no ad ever
// fills here, so the stand-in loaders only ever call the onAdFailedToLoad pair.
package com.google.android.gms.ads;

/**
 * Receives the events of one ad load. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * The old form of the failure callback; both forms are called on a failed load.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdClosed() {
    }
}
