/*
 * Maps the device's active network to one of four connection types, each carrying the lowercase
 * string that goes into a request parameter. getConnectionType checks the network-state permission
 * first, then asks ConnectivityManager for the active network and switches on its platform type. A
 * missing permission, a missing service or no active network each end in UNKNOWN rather than an
 * exception.
 */
package com.qualetia.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type of the active network, as sent in the connection_type parameter.
 */
final class Connectivity {

    enum ConnectionType {
        WIFI("wifi"),
        MOBILE("mobile"),
        ETHERNET("ethernet"),
        UNKNOWN("unknown");

        private final String urlString;

        private ConnectionType(String urlString) {
            this.urlString = urlString;
        }

        /**
         * Returns the string given to the constant, e.g. MOBILE gives "mobile".
         */
        String toUrlString() {
            return urlString;
        }
    }

    private Connectivity() {
    } // Prevent instantiation of this class.

    /**
     * Without the ACCESS_NETWORK_STATE permission, or with no active network, the type is UNKNOWN.
     */
    static ConnectionType getConnectionType(Context context) {
        // Checked before ConnectivityManager is touched, since its active-network query needs this
        // permission.
        if (!Permissions.hasAccessNetworkStatePermission(context)) {
            return ConnectionType.UNKNOWN;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is treated like having no active network, so the method never
        // dereferences null.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return ConnectionType.UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.ETHERNET;
            // Any other platform type, such as TYPE_BLUETOOTH, is reported as UNKNOWN.
            default:
                return ConnectionType.UNKNOWN;
        }
    }
}
