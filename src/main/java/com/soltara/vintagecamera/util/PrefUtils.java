/*
 * Thin wrappers over one private SharedPreferences file. Reads fall back to fixed defaults when a
 * key is absent: null for strings, 0 for numbers and true for booleans. Every write is committed
 * with apply.
 */
package com.soltara.vintagecamera.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * Name of the preferences file; changing it leaves all previously saved values behind in the
     * old file.
     */
    public static final String DEF_NAME_PREF = "dallavan.soltara.vintage.DEF_NAME_PREF";
    public static final int NONE_INT_VAL = 0;
    public static final long NONE_LONG_VAL = 0;
    /**
     * Any boolean that was never stored reads as true through the one-argument getBoolean, not
     * false.
     */
    public static final boolean NONE_BOOLEAN_VAL = true;
    /**
     * Declared as long but widened to 0f when passed as the float default in getFloat.
     */
    public static final long NONE_FLOAT_VAL = 0;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(DEF_NAME_PREF, Context.MODE_PRIVATE);
    }


    public static String getString(Context context, String keyPref) {
        return getPrefs(context).getString(keyPref, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String keyPref) {
        return getPrefs(context).getInt(keyPref, NONE_INT_VAL);
    }

    /**
     * Overload for callers whose "not set" value must differ from 0.
     */
    public static int getInt(Context context, String keyPref, int defaultValue) {
        return getPrefs(context).getInt(keyPref, defaultValue);
    }

    public static void putInt(Context context, String keyPref, int val) {
        getPrefs(context).edit().putInt(keyPref, val).apply();
    }

    public static void putLong(Context context, String keyPref, long val) {
        getPrefs(context).edit().putLong(keyPref, val).apply();
    }

    public static long getLong(Context context, String keyPref) {
        return getPrefs(context).getLong(keyPref, NONE_LONG_VAL);
    }


    public static void putBoolean(Context context, String key, boolean val) {
        getPrefs(context).edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean(Context context, String keyPref, boolean defaultValue) {
        return getPrefs(context).getBoolean(keyPref, defaultValue);
    }

    public static boolean getBoolean(Context context, String keyPref) {
        return getPrefs(context).getBoolean(keyPref, NONE_BOOLEAN_VAL);
    }

    public static void putFloat(Context context, String key, float val) {
        getPrefs(context).edit().putFloat(key, val).apply();
    }

    public static float getFloat(Context context, String keyPref) {
        return getPrefs(context).getFloat(keyPref, NONE_FLOAT_VAL);
    }
}
