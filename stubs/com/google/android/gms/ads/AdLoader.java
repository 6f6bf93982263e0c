// Stands in for AdMob's com.google.android.gms.ads.AdLoader (play-services-ads 19.x, native ads of
// the old formats API): no ad ever fills, so each load ends in the listener's failure callbacks,
// posted on the main looper as if the network had answered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Loads native ads for one ad unit, made with AdLoader.Builder.
 */
public class AdLoader {
    private final AdListener mAdListener;
    private boolean mLoading;

    private AdLoader(AdListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * True from loadAd until the answer has been delivered.
     */
    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * Asks for up to maxNumberOfAds ads. None fills: the listener is told once, on the main looper.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoading = false;
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                mAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public static class Builder {
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener that would receive each loaded ad; none loads here.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdListener);
        }
    }
}
