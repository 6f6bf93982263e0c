package com.dallavan.core;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * An anchored adaptive banner, as wide as the screen, shown in a container of the screen's layout.
 */
public class AdmobAdaptiveBanner {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private String mAdUnitId;

    private AdmobAdaptiveBanner(Activity activity, ViewGroup container) {
        this.mActivity = activity;
        this.mContainer = container;
    }

    /**
     * The container must be a ViewGroup (a FrameLayout in the layouts).
     */
    public static AdmobAdaptiveBanner init(Activity activity, View container) {
        return new AdmobAdaptiveBanner(activity, (ViewGroup) container);
    }

    public AdmobAdaptiveBanner setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
        return this;
    }

    /**
     * Puts a new banner in the container, replacing any earlier one, and loads it. When no ad
     * fills, the banner stays empty.
     */
    public void loadAd() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        AdView adView = new AdView(mActivity);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity,
                (int) (metrics.widthPixels / metrics.density)));
        mContainer.removeAllViews();
        mContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
