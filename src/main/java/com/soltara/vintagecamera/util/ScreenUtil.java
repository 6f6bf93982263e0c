package com.soltara.vintagecamera.util;

import android.content.Context;

/**
 * Screen size in pixels and the tablet check, from the context's display metrics and
 * configuration.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A tablet is a screen at least 600dp wide on its shorter side.
     */
    public static boolean isDeviceTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
