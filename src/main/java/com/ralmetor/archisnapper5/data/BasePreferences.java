/*
 * One shared instance reads and writes typed values by key in the default SharedPreferences of the
 * Context passed in. It keeps no state of its own: each call looks the preferences up again, so
 * every call needs a Context. Writes go through apply(), which returns before the value reaches
 * disk.
 */
package com.ralmetor.archisnapper5.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default SharedPreferences.
 */
public class BasePreferences {

    private static final BasePreferences INSTANCE = new BasePreferences();

    public static BasePreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once, so a getString right after this, in the same
        // process, already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * An empty string when nothing is stored under the key.
     */
    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The caller chooses the default. Reading a key that was stored as another type throws
     * ClassCastException.
     */
    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false, so an unset flag and one saved as false look the same.
     */
    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void removeRecord(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
