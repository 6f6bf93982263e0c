// Stands in for AdMob's com.google.android.gms.ads.AdSize (play-services-ads 19.x): no banner fills
// here, so a size is only passed along.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner.
 */
public class AdSize {

    private AdSize() {
    }

    /**
     * An anchored adaptive banner as wide as the given width in dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
