/*
 * Thin wrappers over android.util.Log at debug, warning and error levels, all under one fixed tag.
 */
package com.qualetia.android;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
final class LogHelper {
    /**
     * The tests filter the log by this exact tag, so a change here must be made there too.
     */
    private static final String TAG = "com.qualetia.android.Namo";

    private LogHelper() {
    } // Prevent instantiation of this class.

    static void d(String message) {
        Log.d(TAG, message);
    }

    static void w(String message) {
        Log.w(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }
}
