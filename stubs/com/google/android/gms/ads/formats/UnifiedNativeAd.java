// Stands in for AdMob's com.google.android.gms.ads.formats.UnifiedNativeAd (play-services-ads 19.x):
// the stand-in loaders never deliver one; a test can subclass it.
package com.google.android.gms.ads.formats;

/**
 * A loaded native ad and its text and image assets.
 */
public abstract class UnifiedNativeAd extends NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    /**
     * Null when the ad has no icon.
     */
    public abstract NativeAd.Image getIcon();

    /**
     * Null when the ad has no rating.
     */
    public abstract Double getStarRating();

    /**
     * Null when the ad names no advertiser.
     */
    public abstract String getAdvertiser();

    public abstract void destroy();

    /**
     * Receives each native ad an AdLoader loads.
     */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
