/*
 * Loads ad images into ImageViews through BackendClient, sized to each view. A request from
 * createRequest does nothing until into() is called. into() shows the placeholder, waits on a
 * pre-draw listener until the view has been measured, then builds the URL and starts the fetch.
 * For image-server URLs, that URL has the width, height and metadata inserted. All requests from
 * one loader share a weak map from each view to its in-flight Volley request. The map stops
 * duplicate fetches for the same view and URL, and it cancels the old fetch when a view is given a
 * different URL.
 */
package com.qualetia.android;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

class ImageLoader {
    private final BackendClient backendClient;
    /**
     * Weak keys let a discarded ImageView drop out of the map. An entry exists only while a fetch
     * for that view is in flight.
     */
    private final WeakHashMap<ImageView, ImageRequest> imageRequestMap;

    ImageLoader(BackendClient backendClient) {
        this.backendClient = backendClient;
        this.imageRequestMap = new WeakHashMap<ImageView, ImageRequest>();
    }

    ImageRequestImpl createRequest(String imageUrl) {
        return new ImageRequestImpl(imageUrl);
    }

    ImageRequestImpl createRequest(String imageUrl, String imageMetadata) {
        return new ImageRequestImpl(imageUrl, imageMetadata);
    }

    class ImageRequestImpl implements NamoImageRequest {
        private final String imageUrl, imageMetadata;
        /**
         * placeholder() has to be called before into(), which applies this resource at once.
         */
        private int placeholderResId = R.drawable.namo_placeholder;
        private WeakReference<ImageView> imageViewRef;

        ImageRequestImpl(String imageUrl) {
            this(imageUrl, null);
        }

        ImageRequestImpl(String imageUrl, String imageMetadata) {
            Preconditions.checkNotNull(imageUrl);
            this.imageUrl = imageUrl;
            this.imageMetadata = imageMetadata;
        }

        @Override
        public NamoImageRequest placeholder(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        @Override
        public void into(ImageView imageView) {
            Preconditions.checkNotNull(imageView);

            this.imageViewRef = new WeakReference<ImageView>(imageView);

            imageView.setImageResource(this.placeholderResId);
            // The image URL depends on the view's size, so wait until the view is measured.
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener holds the view only weakly; once the view is gone, it
                            // just lets drawing continue.
                            ImageView sizedImageView = imageViewRef.get();
                            if (sizedImageView == null) {
                                return true;
                            }
                            ViewTreeObserver treeObserver = sizedImageView.getViewTreeObserver();
                            // The listener stays registered until the view has a size. It returns
                            // true each time so the frame is still drawn.
                            if (treeObserver.isAlive() && hasSize(sizedImageView)) {
                                sizedImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                fetchSizedImage(sizedImageView);
                            }

                            return true;
                        }
                    });
        }

        private void fetchSizedImage(ImageView imageView) {
            Preconditions.checkState(imageView != null && hasSize(imageView));

            final String url = generateImageUrl(imageView);

            // If the same URL is already in flight for this view, that request is kept. A
            // different URL, for example when a view is reused for another ad, cancels the old
            // request so Volley does not deliver its stale bitmap.
            ImageRequest currentRequest = imageRequestMap.get(imageView);

            if (currentRequest != null) {
                if (currentRequest.getUrl().equals(url)) {
                    return;
                }
                currentRequest.cancel();
            }

            ImageRequest request = backendClient.requestImage(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // The view is looked up again because the fetch may outlive it.
                    ImageView imageView = imageViewRef.get();
                    if (imageView == null) {
                        return;
                    }
                    imageRequestMap.remove(imageView);
                    CrossFadeDrawable.setBitmap(imageView, bitmap);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is no longer in flight: the next into() tries again.
                    ImageView imageView = imageViewRef.get();
                    if (imageView != null) {
                        imageRequestMap.remove(imageView);
                    }
                }
            });

            // Recorded after requestImage returns; either callback removes it again.
            imageRequestMap.put(imageView, request);
        }

        private boolean hasSize(ImageView imageView) {
            int measuredHeight = imageView.getMeasuredHeight();
            int measuredWidth = imageView.getMeasuredWidth();
            // True when either dimension is positive, so a view measured as 0 in one direction
            // still counts as sized.
            return measuredHeight > 0 || measuredWidth > 0;
        }

        /**
         * Inserts _width_height, then _metadata if there is any, before the last dot. For example,
         * .../pic.jpg in a 300 by 200 view with metadata m becomes .../pic_300_200_m.jpg. URLs
         * from other servers are used unchanged.
         */
        private String generateImageUrl(ImageView imageView) {
            if (!backendClient.isImageServerUrl(imageUrl)) {
                return imageUrl;
            }

            StringBuilder outputUrl = new StringBuilder();
            int extensionIdx = imageUrl.lastIndexOf(".");
            outputUrl.append(imageUrl.substring(0, extensionIdx));
            int targetWidth = imageView.getMeasuredWidth();
            int targetHeight = imageView.getMeasuredHeight();
            outputUrl.append(String.format("_%d_%d", targetWidth, targetHeight));
            if (this.imageMetadata != null) {
                outputUrl.append("_").append(this.imageMetadata);
            }
            outputUrl.append(imageUrl.substring(extensionIdx, imageUrl.length()));
            return outputUrl.toString();
        }
    }
}
