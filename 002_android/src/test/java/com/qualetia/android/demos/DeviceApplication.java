/*
 * Seeds the secure ANDROID_ID, and the ad server preference when one is given, before handing over
 * to the inherited start-up, so that start-up begins from device-like state.
 */
package com.qualetia.android.demos;

import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * The demo app as a device creates it: a device always has an ANDROID_ID before the app starts,
 * and Robolectric's has none. With the system property ad_server_url, the app finds that server
 * already chosen in its Settings, as a user's earlier choice would have left it.
 */
public class DeviceApplication extends DemoApplication {
    public static final String ANDROID_ID = "9774d56d682e549c";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        String adServerUrl = System.getProperty("ad_server_url");
        if (adServerUrl != null) {
            // commit() writes synchronously, so the value is stored before super.onCreate() runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.ad_server_key), adServerUrl).commit();
        }
        // Runs last so that the inherited start-up already sees both seeded values.
        super.onCreate();
    }
}
