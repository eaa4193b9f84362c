package com.dalbetia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value cache in the app's SharedPreferences, shared by UserProviderModule and BackgroundService.
 */
public class CacheUtil {

    private static final String PREFERENCES_NAME = "cache";

    private SharedPreferences preferences;

    public CacheUtil(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        this.preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns the stored value, or null when the key is not there.
     */
    public Object get(String key) {
        return this.preferences.getString(key, null);
    }

    public void delete(String key) {
        this.preferences.edit().remove(key).apply();
    }
}
