/*
 * On startup it initializes Namo and then mirrors the default shared preferences into Namo's debug
 * preferences. Each changed key is forwarded as a string, and ad_server_url is pushed once right
 * away so the stored choice applies before any change.
 */
package com.qualetia.android.demos;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qualetia.android.Namo;

public class DemoApplication extends Application {
    private SharedPreferences prefs;
    // Held in a field since SharedPreferences keeps only weak references to listeners.
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    @Override
    public void onCreate() {
        super.onCreate();
        Namo.initialize(this, "a1-namo-android");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                // getString throws ClassCastException if the changed key holds a non-string value.
                NamoReflection.setDebugPref(key, prefs.getString(key, null));
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        NamoReflection.setDebugPref("ad_server_url", prefs.getString("ad_server_url", null));
    }
}
