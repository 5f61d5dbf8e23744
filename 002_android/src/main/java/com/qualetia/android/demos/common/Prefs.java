/*
 * Wraps the app's default SharedPreferences, looking up keys by string resource id and reading
 * values as strings. Instances come only from createPrefs, which stores the application context so
 * that no activity is kept alive.
 */
package com.qualetia.android.demos.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private final Context appContext;
    private final SharedPreferences prefs;

    private Prefs(Context appContext) {
        this.appContext = appContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getKey(int resId) {
        return appContext.getResources().getString(resId);
    }

    public String getValue(int resId) {
        return getValue(getKey(resId));
    }

    public String getValue(String key) {
        // Returns null when the key has no stored value.
        return prefs.getString(key, null);
    }

    /**
     * Gives callers the underlying store for writes, since this class itself only reads.
     */
    public SharedPreferences getSharedPrefs() {
        return prefs;
    }

    public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    public void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    public static Prefs createPrefs(Context context) {
        return new Prefs(context.getApplicationContext());
    }

}
