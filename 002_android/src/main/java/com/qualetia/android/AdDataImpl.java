/*
 * Holds one ad from the server's JSON as an immutable value. BackendClient.adFromJson fills a
 * Builder field by field and calls create(), and callers read the ad through the public interface
 * getters. Images are not fetched here: loadImage and loadAdvertiserIcon only return an unstarted
 * request from the shared ImageLoader, which fetches once into() is called. The package-private
 * getters give BackendClient the id and the tracking URLs it needs to log impressions and clicks.
 */
package com.qualetia.android;

class AdDataImpl implements NamoAdData {
    private final String id;
    /**
     * Shared loader of the BackendClient that built this ad; both image methods create their
     * requests through it.
     */
    private final ImageLoader imageLoader;

    private final String advertiserName, advertiserLogoUrl, title, text;
    private final String imageUrl, imageMetadata;
    private final String clickTargetUrl, clickTargetText;
    private final String impressionTrackingUrl, clickTrackingUrl;
    private final NamoActionType actionType;

    /**
     * Reached only through Builder.create, which must pass the arguments in exactly this order.
     * Most of them are Strings, so swapping two, such as clickTargetText and clickTargetUrl, would
     * still compile and silently mix the fields.
     */
    private AdDataImpl(
            ImageLoader imageLoader, String id,
            String advertiserName, String advertiserLogoUrl, String title,
            String text, String imageUrl, String imageMetadata,
            String clickTargetText, String clickTargetUrl,
            String impressionTrackingUrl, String clickTrackingUrl,
            NamoActionType actionType) {

        this.id = id;
        this.imageLoader = imageLoader;

        this.advertiserName = advertiserName;
        this.advertiserLogoUrl = advertiserLogoUrl;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.imageMetadata = imageMetadata;

        this.clickTargetText = clickTargetText;
        this.clickTargetUrl = clickTargetUrl;

        this.impressionTrackingUrl = impressionTrackingUrl;
        this.clickTrackingUrl = clickTrackingUrl;

        this.actionType = actionType;
    }

    String getId() {
        return this.id;
    }

    @Override
    public String getAdvertiserName() {
        return advertiserName;
    }

    /**
     * The metadata is kept so that, for image-server URLs, ImageLoader can append it to the
     * size-specific URL it builds when into() is called.
     */
    @Override
    public NamoImageRequest loadImage() {
        return imageLoader.createRequest(imageUrl, this.imageMetadata);
    }

    /**
     * Built without metadata, so a sized logo URL carries only its width and height.
     */
    @Override
    public NamoImageRequest loadAdvertiserIcon() {
        return imageLoader.createRequest(advertiserLogoUrl);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * The click target with its {{placeholders}} already filled in by adFromJson, or null when the
     * JSON had no click_target.
     */
    @Override
    public String getActionUrl() {
        return clickTargetUrl;
    }

    @Override
    public NamoActionType getActionType() {
        return actionType;
    }

    String getClickTargetText() { return clickTargetText; }

    /**
     * BackendClient.logImpression sends its tracking request to this URL, and logClick uses the
     * click URL below.
     */
    String getImpressionTrackingUrl() { return impressionTrackingUrl; }

    String getClickTrackingUrl() { return clickTrackingUrl; }

    /**
     * Collects the ad fields. Each setter returns this for chaining, and any field never set stays
     * null in the built ad. create() can be called more than once, each time making a new ad from
     * the current values.
     */
    static class Builder {
        private final ImageLoader imageLoader;

        private String id;
        private String advertiserName, advertiserLogoUrl, title, text;
        private String imageUrl, imageMetadata;
        private String clickTargetText, clickTargetUrl;
        private String impressionTrackingUrl, clickTrackingUrl;
        private NamoActionType actionType;

        Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setAdvertiserName(String name) {
            this.advertiserName = name;
            return this;
        }

        public Builder setAdvertiserLogoUrl(String url) {
            this.advertiserLogoUrl = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public Builder setImageMetadata(String imageMetadata) {
            this.imageMetadata = imageMetadata;
            return this;
        }

        public Builder setClickTargetText(String clickTargetText) {
            this.clickTargetText = clickTargetText;
            return this;
        }

        public Builder setClickTargetUrl(String clickTargetUrl) {
            this.clickTargetUrl = clickTargetUrl;
            return this;
        }

        public Builder setImpressionTrackingUrl(String impressionTrackingUrl) {
            this.impressionTrackingUrl = impressionTrackingUrl;
            return this;
        }

        public Builder setClickTrackingUrl(String clickTrackingUrl) {
            this.clickTrackingUrl = clickTrackingUrl;
            return this;
        }

        public Builder setActionType(NamoActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public AdDataImpl create() {
            return new AdDataImpl(
                    imageLoader, id, advertiserName, advertiserLogoUrl, title, text,
                    imageUrl, imageMetadata, clickTargetText, clickTargetUrl,
                    impressionTrackingUrl, clickTrackingUrl, actionType);
        }
    }
}
