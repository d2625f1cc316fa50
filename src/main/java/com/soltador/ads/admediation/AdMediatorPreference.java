/*
 * Reads and writes int and String values in a private preferences file of the ad mediation, apart
 * from the app's default preferences. AdManager.getAdType reads the chosen ad type from it.
 */
package com.soltador.ads.admediation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad mediation's own preferences file: the ad type chosen for this app and when it was
 * last fetched.
 */
public class AdMediatorPreference {

    /**
     * Every call opens this same file by name, so a value stored by a put is seen by a later get
     * of the same key.
     */
    private static final String PREFS_NAME = "ad_mediator";

    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPref(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply changes the in-memory values at once and writes to disk in the background.
        getSharedPref(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPref(context).edit().putString(key, value).apply();
    }
}
