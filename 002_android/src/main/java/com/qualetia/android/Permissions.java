package com.qualetia.android;

import android.content.Context;
import android.content.pm.PackageManager;

class Permissions {
    /**
     * True only when this app or its current caller holds the permission.
     */
    static boolean hasAccessNetworkStatePermission(final Context context) {
        String accessNetworkStatePermission = "android.permission.ACCESS_NETWORK_STATE";
        return context.checkCallingOrSelfPermission(accessNetworkStatePermission) == PackageManager.PERMISSION_GRANTED;
    }
}
