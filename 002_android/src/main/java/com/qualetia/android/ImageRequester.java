/*
 * Builds chained image requests that load a remote bitmap into an ImageView through Volley's
 * ImageLoader once the view has been laid out. createRequest makes a request, which can take
 * placeholder and error drawables, and into binds it to a view. into waits on a pre-draw listener
 * until the view has a size, then calls fetchSizedImage. For URLs the backend client reports as
 * image-server URLs, the view's width and height are written into the URL. All requests from one
 * requester share the imageRequests map, which keeps the in-flight Volley request for each view so
 * a repeated URL is skipped and a changed one cancels the old request.
 */
package com.qualetia.android;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

class ImageRequester {
    private final BackendClient backendClient;
    private final ImageLoader volleyImageLoader;
    /**
     * Holds only requests still in flight, at most one per view; weak keys let an entry go once
     * its view is collected.
     */
    private final WeakHashMap<ImageView, ImageLoader.ImageContainer> imageRequests;

    ImageRequester(final BackendClient backendClient, final ImageLoader volleyImageLoader) {
        this.backendClient = backendClient;
        this.volleyImageLoader = volleyImageLoader;
        imageRequests = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();
    }

    ImageRequestImpl createRequest(final String imageUrl) {
        return new ImageRequestImpl(imageUrl);
    }

    ImageRequestImpl createRequest(final String imageUrl, final String imageMetadata) {
        return new ImageRequestImpl(imageUrl, imageMetadata);
    }

    /**
     * Inner class, so each request uses the enclosing requester's backend client, loader and
     * shared map.
     */
    class ImageRequestImpl implements NamoImageRequest {
        private final String imageUrl;
        private final String imageMetadata;
        private int placeholderResId = R.drawable.namo_placeholder;
        private int errorResId = R.drawable.namo_error_placeholder;
        /**
         * Weak so the pending listeners never keep the view alive; into sets it and the callbacks
         * read it again.
         */
        private WeakReference<ImageView> imageViewRef;

        ImageRequestImpl(final String imageUrl) {
            this(imageUrl, null);
        }

        ImageRequestImpl(final String imageUrl, final String imageMetadata) {
            // The URL is required; metadata may be null and is then left out of generated URLs.
            Preconditions.checkNotNull(imageUrl);
            this.imageUrl = imageUrl;
            this.imageMetadata = imageMetadata;
        }

        @Override
        public NamoImageRequest placeholder(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            // Returns this so these calls chain before into.
            return this;
        }

        public NamoImageRequest errorPlaceholder(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        @Override
        public void into(final ImageView imageView) {
            Preconditions.checkNotNull(imageView);

            // The URL depends on the view's measured size, so the fetch waits for a pre-draw pass
            // instead of running now.
            imageViewRef = new WeakReference<ImageView>(imageView);

            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final ImageView sizedImageView = imageViewRef.get();
                    if (sizedImageView == null) {
                        // Returning true lets the frame draw; the listener stays registered for
                        // later passes.
                        return true;
                    }

                    final ViewTreeObserver treeObserver = sizedImageView.getViewTreeObserver();
                    // Until the observer is alive and the view has a nonzero width or height, the
                    // listener keeps waiting.
                    if (!treeObserver.isAlive() || !hasSize(sizedImageView)) {
                        return true;
                    }

                    // Removed before fetching so the fetch runs once for each call to into.
                    sizedImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    fetchSizedImage(sizedImageView);
                    return true;
                }
            });
        }

        private void fetchSizedImage(final ImageView imageView) {
            Preconditions.checkState(imageView != null && hasSize(imageView));

            final String generatedUrl = generateImageUrl(imageView);
            final ImageLoader.ImageContainer currentRequest = imageRequests.get(imageView);
            final String currentUrl = currentRequest == null ? null : currentRequest.getRequestUrl();

            // Example: if pic_300_200.jpg is in flight and the new fetch generates the same URL,
            // the old request is kept and nothing more happens. If a new size gives a different
            // URL, the old request is cancelled and dropped.
            if (currentUrl != null) {
                if (currentUrl.equals(generatedUrl)) {
                    return;
                } else {
                    currentRequest.cancelRequest();
                    imageRequests.remove(imageView);
                }
            }

            // Shown before any load starts, and it stays when the URL is empty.
            imageView.setImageResource(placeholderResId);
            if (TextUtils.isEmpty(generatedUrl)) {
                return;
            }

            final ImageLoader.ImageContainer request = volleyImageLoader.get(generatedUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response,
                                               final boolean isImmediate) {
                            // Reads the view through the weak reference rather than capturing it,
                            // so a collected view ends the callback.
                            final ImageView imageView = imageViewRef.get();
                            if (imageView == null) {
                                return;
                            }

                            // Not cached yet: the placeholder stays until the bitmap arrives.
                            if (response.getBitmap() == null) {
                                return;
                            }
                            // The bitmap has arrived, so the request is no longer in flight.
                            imageRequests.remove(imageView);
                            // An immediate response came from the cache during get() and is set
                            // directly; a network response goes through
                            // CrossFadeDrawable.setBitmap.
                            if (isImmediate) {
                                imageView.setImageBitmap(response.getBitmap());
                            } else {
                                CrossFadeDrawable.setBitmap(imageView, response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            final ImageView imageView = imageViewRef.get();
                            if (imageView == null) {
                                return;
                            }

                            // On failure the entry is dropped and the placeholder is replaced by
                            // the error drawable.
                            imageRequests.remove(imageView);
                            imageView.setImageResource(errorResId);
                        }
                    });

            // A cached bitmap was already set during get(): only a request still in flight is kept.
            if (request.getBitmap() == null) {
                imageRequests.put(imageView, request);
            }
        }

        private boolean hasSize(final ImageView imageView) {
            // Either dimension is enough, so a view of 0 by 200 counts as sized.
            return imageView.getWidth() > 0 || imageView.getHeight() > 0;
        }

        /**
         * Example: the image-server URL a/pic.png on a 300 by 200 view with metadata crop becomes
         * a/pic_300_200_crop.png, or a/pic_300_200.png without metadata. Other URLs come back
         * unchanged.
         */
        private String generateImageUrl(final ImageView imageView) {
            if (!backendClient.isImageServerUrl(imageUrl)) {
                return imageUrl;
            }

            final StringBuilder outputUrl = new StringBuilder();
            final int extensionIdx = imageUrl.lastIndexOf(".");

            outputUrl.append(imageUrl.substring(0, extensionIdx));
            final int targetWidth = imageView.getWidth();
            final int targetHeight = imageView.getHeight();
            outputUrl.append(String.format("_%d_%d", targetWidth, targetHeight));

            if (imageMetadata != null) {
                outputUrl.append("_");
                outputUrl.append(imageMetadata);
            }

            // Copies from the last dot on, so the extension follows the inserted size.
            outputUrl.append(imageUrl.substring(extensionIdx, imageUrl.length()));

            return outputUrl.toString();
        }
    }
}
