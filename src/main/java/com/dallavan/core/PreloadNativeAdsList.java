package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide list of preloaded native ads; empty until an ad fills.
 */
public class PreloadNativeAdsList {
    private static PreloadNativeAdsList sInstance;
    private final List<UnifiedNativeAd> mAds = new ArrayList<>();

    private PreloadNativeAdsList() {
    }

    public static synchronized PreloadNativeAdsList getInstance() {
        if (sInstance == null) {
            sInstance = new PreloadNativeAdsList();
        }
        return sInstance;
    }

    /**
     * The loaded ads, oldest first; never null.
     */
    public List<UnifiedNativeAd> getAll() {
        return mAds;
    }

    public void add(UnifiedNativeAd ad) {
        mAds.add(ad);
    }

    /**
     * Destroys every ad and empties the list.
     */
    public void destroy() {
        for (UnifiedNativeAd ad : mAds) {
            ad.destroy();
        }
        mAds.clear();
    }
}
