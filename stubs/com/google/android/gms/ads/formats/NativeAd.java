// Stands in for AdMob's com.google.android.gms.ads.formats.NativeAd (play-services-ads 19.x).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * The base of native ads.
 */
public abstract class NativeAd {

    /**
     * An image asset of a native ad, such as its icon.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
