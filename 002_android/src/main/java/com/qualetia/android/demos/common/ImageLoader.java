/*
 * Resolves a drawable by name in the app's package and sets it on an image view, synchronously.
 */
package com.qualetia.android.demos.common;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows a post's image. The data names each image as a drawable of the app.
 */
public class ImageLoader {

    /**
     * getIdentifier gives 0 for an unknown name, which clears the view.
     */
    public void load(String drawableName, ImageView imageView) {
        Resources res = imageView.getResources();
        // The lookup uses the view's own package, so a name such as "photo" resolves to that
        // package's R.drawable.photo.
        int resourceId = res.getIdentifier(drawableName, "drawable", imageView.getContext().getPackageName());
        imageView.setImageResource(resourceId);
    }

}
