package com.qualetia.android.demos;

import android.provider.Settings;

/**
 * The demo app as a device creates it: a device always has an ANDROID_ID before the app starts,
 * and Robolectric's has none.
 */
public class DeviceApplication extends DemoApplication {
    public static final String ANDROID_ID = "9774d56d682e549c";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        super.onCreate();
    }
}
