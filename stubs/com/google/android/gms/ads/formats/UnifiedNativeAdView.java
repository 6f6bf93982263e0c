// Stands in for AdMob's com.google.android.gms.ads.formats.UnifiedNativeAdView (play-services-ads
// 19.x): a FrameLayout that keeps the asset views registered with it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layout of a native ad. Its asset views are registered with the setters before the ad is set.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mCallToActionView;
    private View mIconView;
    private View mStarRatingView;
    private View mAdvertiserView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View view) {
        this.mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setCallToActionView(View view) {
        this.mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setIconView(View view) {
        this.mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setStarRatingView(View view) {
        this.mStarRatingView = view;
    }

    public View getStarRatingView() {
        return mStarRatingView;
    }

    public void setAdvertiserView(View view) {
        this.mAdvertiserView = view;
    }

    public View getAdvertiserView() {
        return mAdvertiserView;
    }

    /**
     * Binds the ad to the registered views; here it is not kept.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
