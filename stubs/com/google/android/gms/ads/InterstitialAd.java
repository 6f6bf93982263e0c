// Stands in for AdMob's com.google.android.gms.ads.InterstitialAd (play-services-ads 19.x): no ad
// ever fills, so each load ends in the listener's failure callbacks, posted on the main looper, and
// there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad for one ad unit.
 */
public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                mAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    /**
     * Always false: no load succeeds here.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows the loaded ad; with none loaded it does nothing.
     */
    public void show() {
    }
}
