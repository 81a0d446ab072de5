/*
 * Wraps the default SharedPreferences in static helpers. Each short form uses the context saved by
 * setAppContext and delegates to the matching method that takes a context. Reads return fixed
 * defaults when a key is missing, and writes commit with apply.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPManager
{

    /**
     * Must be set before any short-form method runs, or getDefaultSharedPreferences gets a null
     * context.
     */
    private static Context appContext;

    public static void setAppContext(Context context) {
        SPManager.appContext = context;
    }

    public static boolean doesContain(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp.contains(key);
    }

    /**
     * Missing keys read as 0, so a stored 0 looks the same as no value; doesContain tells them
     * apart. A key stored with another type throws ClassCastException.
     */
    public static int getInt(String key) {
        return getIntFromSP(appContext, key, 0);
    }

    public static int getIntFromSP(Context context, String key, int defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defaultVal);
    }

    /**
     * Missing keys read as false.
     */
    public static boolean getBoolean(String key) {
        return getBooleanFromSP(appContext, key, false);
    }

    public static boolean getBooleanFromSP(Context context, String key, boolean defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defaultVal);
    }

    public static long getLong(String key) {
        return getLongFromSP(appContext, key, 0L);
    }

    public static long getLongFromSP(Context context, String key, long defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(key, defaultVal);
    }

    /**
     * Missing keys return null, which callers such as getCloudSignedInfo pass on unchanged.
     */
    public static String getString(String key) {
        return getStringFromSP(appContext, key, null);
    }

    public static String getStringFromSP(Context context, String key, String defaultVal) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, defaultVal);
    }

    public static void putInt(String key, int val) {
        putIntInSP(appContext, key, val);
    }

    public static void putIntInSP(Context context, String key, int val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value even before it reaches disk.
        sp.edit().putInt(key,val).apply();
    }

    public static void putBoolean(String key, boolean val) {
        putBooleanInSP(appContext, key, val);
    }

    public static void putBooleanInSP(Context context, String key, boolean val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(key,val).apply();
    }

    public static void putLong(String key, long val) {
        putLongInSP(appContext, key, val);
    }

    public static void putLongInSP(Context context, String key, long val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(key,val).apply();
    }

    public static void putString(String key, String val) {
        putStringInSP(appContext, key, val);
    }

    /**
     * SharedPreferences treats a null value as removing the key, so putString(key, null) acts like
     * remove(key).
     */
    public static void putStringInSP(Context context, String key, String val) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(key,val).apply();
    }

    public static void remove(String key) {
        removeInSP(appContext, key);
    }

    public static void removeInSP(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(key).apply();
    }
}
