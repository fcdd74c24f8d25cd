/*
 * Each instance wraps one private SharedPreferences file chosen by name, and instances with the
 * same name share data. Writes use apply: the in-memory value changes at once and reaches disk in
 * the background. Reads return the given default when a key is absent.
 */
package com.lantalio.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Named persistent key-value store over SharedPreferences; the default store when no name is given.
 */
public class Storage {

    private static final String DEFAULT_NAME = "qunar_storage";

    private final SharedPreferences preferences;

    private Storage(Context context, String name) {
        // A null or empty name selects the default file.
        preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? DEFAULT_NAME : name,
                Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return newStorage(context, null);
    }

    public static Storage newStorage(Context context, String name) {
        return new Storage(context, name);
    }

    /**
     * apply reports no failure; the new value is readable at once through getString.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Removing an absent key does nothing.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
