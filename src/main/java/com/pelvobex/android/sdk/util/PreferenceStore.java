/*
 * Each getInstance call wraps the named SharedPreferences file in private mode; the version with
 * no argument uses a fixed default file.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装, 值按写入时的类型保存
 */
public final class PreferenceStore {
    private final SharedPreferences preferences;

    private PreferenceStore(String file) {
        preferences = AppUtil.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        return getInstance("pelvobex_pfrfile_default");
    }

    public static PreferenceStore getInstance(String file) {
        return new PreferenceStore(file);
    }

    public void put(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write has finished.
        preferences.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * A missing key reads as "", 0 or 0L, so an absent key can't be told apart from a stored
     * default. Reading a key with a different type than it was written with throws
     * ClassCastException.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }
}
