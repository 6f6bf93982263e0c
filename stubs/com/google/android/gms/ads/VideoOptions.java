// Stands in for AdMob's com.google.android.gms.ads.VideoOptions (play-services-ads 19.x): no video
// ad plays here, so the options are accepted and not kept.
package com.google.android.gms.ads;

/**
 * How video ads would play, made with VideoOptions.Builder.
 */
public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
