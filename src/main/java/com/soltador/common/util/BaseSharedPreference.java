package com.soltador.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default preferences: the file, its editor, and one-line get/put of
 * int, boolean and String values. Puts are applied at once in memory and written in the
 * background, so a get right after a put sees the new value.
 */
public class BaseSharedPreference {

    public static SharedPreferences getSharedPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getPrefEditor(Context context) {
        return getSharedPref(context).edit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPref(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefEditor(context).putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPref(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefEditor(context).putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPref(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefEditor(context).putString(key, value).apply();
    }
}
