/*
 * Wraps one private SharedPreferences file behind static typed getters and putters, so callers
 * read and write settings by key without holding a preferences object. init stores the handle
 * every other method uses, so it must run first; until then sp is null and any get or put throws a
 * NullPointerException.
 */
package com.gallavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings in one preferences file ("xlab_sp"). Backstage parameters, show times and
 * once-only flags all live here. Missing keys give false, 0 or "" unless a default is passed.
 */
public class SPUtils {
    private static final String SP_NAME = "xlab_sp";
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Taking the application context keeps the stored handle from holding on to an activity
        // that was passed in.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void put(String key, boolean value) {
        // apply saves to disk in the background, so a put returns before the write is done, though
        // later gets in this process already see the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
