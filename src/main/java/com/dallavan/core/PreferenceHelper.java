package com.dallavan.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences of the core module, kept apart from the app's own.
 */
public class PreferenceHelper {
    private static final String PREF_NAME = "com.dallavan.core.PREFS";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
