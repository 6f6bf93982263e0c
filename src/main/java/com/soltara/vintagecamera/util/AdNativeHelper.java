package com.soltara.vintagecamera.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.dallavan.core.PreloadNativeAdsList;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * The home screen's native ad, taken from the ads that LoadAdsService preloaded.
 */
public class AdNativeHelper {

    /**
     * Adds the first preloaded ad to the container. Nothing is added when no ad is loaded or the
     * container already shows one, so calling it on every resume is safe.
     */
    public static void initAdNativeHome(Activity activity, @IdRes int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        List<UnifiedNativeAd> ads = PreloadNativeAdsList.getInstance().getAll();
        if (container == null || ads.isEmpty() || container.getChildCount() > 0) {
            return;
        }
        UnifiedNativeAd ad = ads.get(0);
        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        LinearLayout row = new LinearLayout(activity);
        TextView headline = new TextView(activity);
        headline.setText(ad.getHeadline());
        Button callToAction = new Button(activity);
        callToAction.setText(ad.getCallToAction());
        row.addView(headline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(callToAction);
        adView.addView(row);
        // The asset views are registered before setNativeAd, which binds them to the ad.
        adView.setHeadlineView(headline);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(ad);
        container.addView(adView);
    }
}
