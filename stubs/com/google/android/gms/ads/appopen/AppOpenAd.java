// Stands in for AdMob's com.google.android.gms.ads.appopen.AppOpenAd (play-services-ads 19.x): no ad
// ever fills, so each load ends in the callback's failure method, posted on the main looper.
package com.google.android.gms.ads.appopen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * An ad shown while the app opens.
 */
public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    /**
     * Asks for an app-open ad. None fills: the callback is told on the main looper.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAppOpenAdFailedToLoad(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.")));
    }

    /**
     * Receives the result of AppOpenAd.load.
     */
    public abstract static class AppOpenAdLoadCallback {

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
