package com.soltara.vintagecamera.util;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.soltara.vintagecamera.R;

/**
 * App-open ads for the splash screen. Setting a listener asks for an ad; the listener is told once
 * the ad is done with. No ad fills on this ad service, so none shows: the failed load tells the
 * listener, and isShowingAd stays false.
 */
public class AppOpenManager {
    /**
     * True while an app-open ad covers the screen.
     */
    public static boolean isShowingAd = false;
    private final Application mApplication;
    private OnAppOpenAdListener mListener;

    public AppOpenManager(Application application) {
        this.mApplication = application;
    }

    /**
     * A listener starts a load for the screen that waits on it; null stops telling that screen.
     */
    public void setOnAppOpenAdListener(OnAppOpenAdListener listener) {
        this.mListener = listener;
        if (listener != null) {
            fetchAd();
        }
    }

    private void fetchAd() {
        AppOpenAd.load(mApplication, mApplication.getString(R.string.admob_app_open_ad), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        // No ad to show, so the waiting screen goes on.
                        if (mListener != null) {
                            mListener.onAdFinished();
                        }
                    }
                });
    }

    public interface OnAppOpenAdListener {
        void onAdFinished();
    }
}
