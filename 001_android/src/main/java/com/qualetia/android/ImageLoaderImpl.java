/*
 * A fluent image request that defers loading until the target ImageView has been laid out, then
 * asks BackendClient to fetch a URL sized to that view. placeholder and errorPlaceholder must be
 * called before into to take effect. into hands the view to a ViewSizeWaiter, whose callback
 * builds the sized URL and starts the fetch.
 */
package com.qualetia.android;

import android.widget.ImageView;

class ImageLoaderImpl implements NamoImageLoader {
    private final BackendClient backendClient;
    private final String imageMetadata;
    private final String imageUrl;
    private int placeholderResId = R.drawable.namo_placeholder;
    private int errorResId = R.drawable.namo_error_placeholder;
    /**
     * Held while waiting for the view size, and cleared when the waiter reports it has finished.
     */
    private ViewSizeWaiter<ImageView> viewSizeWaiter;

    ImageLoaderImpl(BackendClient backendClient, String imageUrl) {
        this(backendClient, imageUrl, null);
    }

    ImageLoaderImpl(BackendClient backendClient, String imageUrl, String imageMetadata) {
        this.backendClient = backendClient;
        // The URL is required; the metadata may be null.
        Preconditions.checkNotNull(imageUrl);
        this.imageUrl = imageUrl;
        this.imageMetadata = imageMetadata;
    }

    @Override
    public NamoImageLoader placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    @Override
    public NamoImageLoader errorPlaceholder(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    @Override
    public void into(ImageView imageView) {

        // Delay the image request until we know the size of the ImageView.
        viewSizeWaiter = new ViewSizeWaiter<ImageView>(imageView);
        viewSizeWaiter.setListener(new ViewSizeWaiter.SizeListener<ImageView>() {
            @Override
            public void onHasSize(ImageView v) {
                String imageUrl = generateImageUrl(v);
                backendClient.fetchSizedImage(imageUrl, v, placeholderResId, errorResId);
            }

            @Override
            public void onFinished() {
                viewSizeWaiter = null;
            }
        });
    }

    /** The generated URL will have an underscore followed by the number of pixels wide followed by 
     * an underscore followed by the number of pixels tall, plus an underscore and the image metadata
     * if present, all directly before the file extension.
     */
    private String generateImageUrl(ImageView v) {
        if (!backendClient.isImageServerUrl(imageUrl)) {
            return imageUrl;
        }

        StringBuilder outputUrl = new StringBuilder();
        int extensionIdx = imageUrl.lastIndexOf(".");
        outputUrl.append(imageUrl.substring(0, extensionIdx));

        int targetWidth = v.getWidth();
        int targetHeight = v.getHeight();
        outputUrl.append(String.format("_%d_%d", targetWidth, targetHeight));
        if (imageMetadata != null) {
            outputUrl.append("_");
            outputUrl.append(imageMetadata);
        }

        outputUrl.append(imageUrl.substring(extensionIdx, imageUrl.length()));
        return outputUrl.toString();
    }
}
