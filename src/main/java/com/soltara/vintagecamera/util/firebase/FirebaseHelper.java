package com.soltara.vintagecamera.util.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics events. There is no analytics service here, so each event is written to the log.
 */
public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";

    /**
     * Nothing to set up: logging needs no service.
     */
    public static void init(Context context) {
    }

    public static void logEvent(String name) {
        Log.d(TAG, name);
    }

    public static void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
    }
}
