/*
 * Returns true only when the calling process or this app has been granted ACCESS_NETWORK_STATE.
 */
package com.qualetia.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

class Permissions {
    static boolean hasAccessNetworkStatePermission(final Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
