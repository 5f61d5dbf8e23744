package com.qualetia.android;

import android.widget.ImageView;

/**
 * A request to load an image into a view.
 */
public interface NamoImageRequest {

    /**
     * @return The instance of <code>this</code> to allow for chaining.
     */
    public NamoImageRequest placeholder(int drawableResId);

    /**
     * Loads the image into the given view.
     */
    public void into(ImageView v);

}
