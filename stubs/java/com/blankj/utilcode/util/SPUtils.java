// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class SPUtils {

    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A blank name is used as given; utilcode's getInstance swaps it for its default file name
     * "spUtils".
     */
    public static synchronized SPUtils getInstance(String spName) {
        SPUtils sp = INSTANCES.get(spName);
        if (sp == null) {
            sp = new SPUtils(spName);
            INSTANCES.put(spName, sp);
        }
        return sp;
    }

    public void put(String key, String value) {
        put(key, value, false);
    }

    public void put(String key, String value, boolean isCommit) {
        finish(sp().edit().putString(key, value), isCommit);
    }

    public void put(String key, int value) {
        finish(sp().edit().putInt(key, value), false);
    }

    public void put(String key, long value) {
        finish(sp().edit().putLong(key, value), false);
    }

    public void put(String key, boolean value) {
        finish(sp().edit().putBoolean(key, value), false);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sp().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }

    public void remove(String key) {
        remove(key, false);
    }

    public void remove(String key, boolean isCommit) {
        finish(sp().edit().remove(key), isCommit);
    }

    public void clear() {
        finish(sp().edit().clear(), false);
    }

    private static void finish(SharedPreferences.Editor editor, boolean isCommit) {
        if (isCommit) editor.commit();
        else editor.apply();
    }
}
