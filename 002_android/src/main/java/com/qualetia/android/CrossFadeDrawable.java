/*
 * Replaces an image view's drawable with a two-layer transition from what it showed to a new
 * bitmap, animated over FADE_MILLIS. Everything happens in the one static call, on the caller's
 * thread.
 */
package com.qualetia.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Fades an image view from what it shows now to a new bitmap.
 */
final class CrossFadeDrawable {
    private static final int FADE_MILLIS = 300;

    private CrossFadeDrawable() {
    } // Prevent instantiation of this class.

    static void setBitmap(ImageView imageView, Bitmap bitmap) {
        Drawable current = imageView.getDrawable();
        // An empty view still needs a first layer, so a transparent color is used and the bitmap
        // fades in from nothing.
        if (current == null) {
            current = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                current, new BitmapDrawable(imageView.getResources(), bitmap)});
        // Cross-fade: the old drawable fades out while the bitmap fades in.
        transition.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transition);
        // The transition starts at its first layer, so the old image shows fully at first and the
        // bitmap is fully opaque after 300 ms.
        transition.startTransition(FADE_MILLIS);
    }
}
