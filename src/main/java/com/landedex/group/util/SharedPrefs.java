/*
 * Wraps one private preferences file, WangYuanGroup, which every instance opens, so values saved
 * through one instance are visible to all.
 */
package com.landedex.group.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 保存数据类
 */
public class SharedPrefs {
    private SharedPreferences prefs = null;

    public SharedPrefs(Context context) {
        String PREFS_CONFIG = "WangYuanGroup";
        prefs = context.getSharedPreferences(PREFS_CONFIG, Context.MODE_PRIVATE);
    }

    public void clear() {
        // apply writes asynchronously and returns nothing. The save methods instead use commit,
        // which blocks and reports whether the write succeeded.
        prefs.edit().clear().apply();
    }

    public boolean saveBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();

    }

    public boolean saveString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
