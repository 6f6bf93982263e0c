package com.dallavan.core;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app-wide full-screen ad. init loads one; show displays it only when it has loaded, so screens
 * that never called init can still call show.
 */
public class AdmobFull {
    private static InterstitialAd sInterstitialAd;
    /**
     * When a full-screen ad was last shown, in milliseconds; 0 before the first.
     */
    private static long sLastShowTime = 0;

    /**
     * Loads the ad of adUnitId and reports to listener. After the ad is closed the next one loads.
     */
    public static void init(Activity activity, String adUnitId, AdmobFullHelper.AdFullListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        sInterstitialAd = interstitialAd;
    }

    /**
     * Shows the ad now if one is loaded; otherwise does nothing.
     */
    public static void show() {
        if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
            sLastShowTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the ad only when at least minSeconds have passed since the last one was shown.
     */
    public static void show(long minSeconds) {
        if (System.currentTimeMillis() - sLastShowTime >= minSeconds * 1000L) {
            show();
        }
    }

    /**
     * Drops the ad, so show does nothing until init runs again.
     */
    public static void destroy() {
        sInterstitialAd = null;
    }
}
