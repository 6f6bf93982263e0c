// Stands in for AdMob's com.google.android.gms.ads.formats.NativeAdOptions (play-services-ads 19.x):
// no native ad fills here, so the options are accepted and not kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * How native ads would be loaded, made with NativeAdOptions.Builder.
 */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
