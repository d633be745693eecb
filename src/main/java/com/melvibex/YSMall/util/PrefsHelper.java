package com.melvibex.YSMall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. Every key the app keeps (see SPConstant) lives here.
 */
public class PrefsHelper {
    private static final String FILE_NAME = "ysmall_prefs";
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The system caches the file per application, so a fresh wrapper per call costs nothing and
     * always reads the current application's file.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    /**
     * A missing key reads as "".
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
