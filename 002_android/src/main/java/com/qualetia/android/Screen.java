/*
 * Reports the display size in pixels from the DisplayMetrics of the context's resources.
 */
package com.qualetia.android;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The size of the device's display.
 */
final class Screen {

    private Screen() {
    } // Prevent instantiation of this class.

    /**
     * The display's width and height in pixels.
     */
    static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The point holds the width as x and the height as y.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
