package com.soltara.vintagecamera.util.firebase;

import android.content.Context;

/**
 * App settings that a remote config could tune. There is no remote config here, so the getters
 * give the local defaults and IS_FIRE_BASE_REMOTE_SUCCESS stays false.
 */
public class RemoteConfigUtil {
    /**
     * True once a remote fetch has succeeded; never, without a remote config.
     */
    public static boolean IS_FIRE_BASE_REMOTE_SUCCESS = false;
    /**
     * Minimum seconds between two full-screen ads.
     */
    private static final int TIME_TO_SHOW_FULL_AD = 30;
    /**
     * Studio items from which the splash opens the home screen instead of the camera.
     */
    private static final int COUNT_ITEM_START_STUDIO = 1;

    /**
     * Nothing to fetch: the defaults below stay in force.
     */
    public static void init(Context context) {
    }

    public static int getTimeToShowFullAd() {
        return TIME_TO_SHOW_FULL_AD;
    }

    public static int getCountItemStartStudio() {
        return COUNT_ITEM_START_STUDIO;
    }
}
