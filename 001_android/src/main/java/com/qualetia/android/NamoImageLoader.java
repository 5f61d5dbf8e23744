package com.qualetia.android;

import android.widget.ImageView;

/**
 * Load images into {@link android.widget.ImageView}s.
 * <p>
 * To use this class, you must call one of the following methods:
 * <ul>
 * <li>{@link #into(android.widget.ImageView)}</li>
 * </ul>
 */
public interface NamoImageLoader {
    /**
     * Set a placeholder image to cover the imageView until the real image is loaded.
     *
     * @param placeholderId R.drawable ID.
     * @return A reference to itself to allow further chaining of methods.
     */
    NamoImageLoader placeholder(int placeholderId);

    /**
     * If an error occurs while loading the image, set a placeholder in its place.
     *
     * @param errorPlaceholderId R.drawable ID.
     * @return A reference to itself to allow further chaining of methods.
     */
    NamoImageLoader errorPlaceholder(int errorPlaceholderId);

    /**
     * Load the image into this ImageView.
     *
     * @param imageView An ImageView to load the image into.
     */
    void into(ImageView imageView);
}
