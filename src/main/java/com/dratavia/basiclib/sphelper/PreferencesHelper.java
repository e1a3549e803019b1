/*
 * Wraps one private SharedPreferences file by name, and each getHelper call makes a new wrapper
 * over it. Every put is a single apply, so the value is visible in memory at once and is written
 * to disk in the background.
 */
package com.dratavia.basiclib.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file. */
public class PreferencesHelper {
    private final SharedPreferences mPrefs;

    private PreferencesHelper(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static PreferencesHelper getHelper(String prefsName, Context context) {
        return new PreferencesHelper(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key gives null; use contains to tell a missing key from a stored value.
        return mPrefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }
}
