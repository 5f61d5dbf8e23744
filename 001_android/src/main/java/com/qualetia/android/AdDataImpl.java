/*
 * Holds one ad's texts, image and advertiser URLs, action type and tracking URLs in final fields,
 * filled through the nested Builder and handed out as NamoAdData. The image and text accessors do
 * not return stored values; each call builds a new loader and passes it the backend client or a
 * listener. The body-text loader receives all three text lengths and reports each filled text view
 * back to the backend tagged with this ad's id, while the advertiser-name loader gets no listener.
 * Package-private getters give the placer the id, action and tracking URLs and debug info.
 */
package com.qualetia.android;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

class AdDataImpl implements NamoAdData {
  private final BackendClient backendClient;
  private final String id;
  private final String advertiserName;
  private final String advertiserLogoUrl;
  private final String shortText;
  private final String mediumText;
  private final String longText;
  private final String imageUrl;
  private final String imageMetadata;
  private final String actionUrl;
  private final String impressionTrackingUrl;
  private final String clickTrackingUrl;
  private final NamoActionType actionType;
  /**
   * Null unless at least one entry was added through Builder.putDebugInfo; the placer attaches its
   * debug long-click handler only when this is non-null.
   */
  private final Map<String, String> debugInfo;

  /**
   * Only Builder.create calls this, and no argument is checked, so any field may be null.
   */
  private AdDataImpl(BackendClient backendClient, String id, final String advertiserName,
                     final String advertiserLogoUrl, String shortText, String mediumText,
                     String longText, String imageUrl, String imageMetadata, String actionUrl,
                     String impressionTrackingUrl, String clickTrackingUrl, NamoActionType actionType,
                     final Map<String, String> debugInfo) {
    this.backendClient = backendClient;
    this.id = id;
    this.advertiserName = advertiserName;
    this.advertiserLogoUrl = advertiserLogoUrl;
    this.shortText = shortText;
    this.mediumText = mediumText;
    this.longText = longText;
    this.imageUrl = imageUrl;
    this.imageMetadata = imageMetadata;
    this.actionUrl = actionUrl;
    this.impressionTrackingUrl = impressionTrackingUrl;
    this.clickTrackingUrl = clickTrackingUrl;
    this.actionType = actionType;
    this.debugInfo = debugInfo;
  }

  String getId() {
    return id;
  }

  Map<String, String> getDebugInfo() {
    return debugInfo;
  }

  @Override
  public NamoImageLoader loadImage() {
    // Each call makes a new loader; only the content image gets the metadata string, while the
    // icon loader below gets just its URL.
    return new ImageLoaderImpl(backendClient, imageUrl, imageMetadata);
  }

  @Override
  public NamoImageLoader loadAdvertiserIcon() {
    return new ImageLoaderImpl(backendClient, advertiserLogoUrl);
  }

  @Override
  public NamoTextLoader loadText() {
    // The loader receives the texts in the order short, medium, long, exactly as they were set on
    // the builder, nulls included.
    String[] texts = new String[] { shortText, mediumText, longText };
    // Forwards each loaded text view and its truncate value to the backend under the tag "text"
    // with this ad's id, so layout logging can be matched to one ad.
    TextLoaderImpl.LoadListener loadListener = new TextLoaderImpl.LoadListener() {
      @Override
      public void onTextLoaded(TextView textView, int truncate) {
        backendClient.logLayoutInfo("text", id, truncate, textView);
      }
    };
    return new TextLoaderImpl(texts, loadListener);
  }

  @Override
  public NamoTextLoader loadAdvertiserName() {
    String[] texts = new String[] { advertiserName };
    // A null listener means no layout logging is done for the advertiser name.
    return new TextLoaderImpl(texts, null);
  }

  @Override
  public NamoActionType getActionType() {
    return actionType;
  }

  String getActionUrl() {
    return actionUrl;
  }

  String getImpressionTrackingUrl() {
    return impressionTrackingUrl;
  }

  String getClickTrackingUrl() {
    return clickTrackingUrl;
  }

  /**
   * Setters return this for chaining and fields left unset stay null; create can be called more
   * than once and builds a new ad each time.
   */
  static class Builder {
    private final BackendClient backendClient;
    private String id;
    private String advertiserName;
    private String advertiserLogoUrl;
    private String shortText;
    private String mediumText;
    private String longText;
    private String imageUrl;
    private String imageMetadata;
    /**
     * Stored under this name here but becomes the ad's actionUrl in create.
     */
    private String clickTargetUrl;
    private String impressionTrackingUrl;
    private String clickTrackingUrl;
    private NamoActionType actionType;
    private Map<String, String> debugInfo;

    Builder(BackendClient backendClient) {
      this.backendClient = backendClient;
    }

    public Builder setId(String id) {
      this.id = id;
      return this;
    }

    public Builder setAdvertiserName(String advertiserName) {
      this.advertiserName = advertiserName;
      return this;
    }

    public Builder setAdvertiserLogoUrl(String advertiserLogoUrl) {
      this.advertiserLogoUrl = advertiserLogoUrl;
      return this;
    }

    public Builder setShortText(String shortText) {
      this.shortText = shortText;
      return this;
    }

    public Builder setMediumText(String mediumText) {
      this.mediumText = mediumText;
      return this;
    }

    public Builder setLongText(String longText) {
      this.longText = longText;
      return this;
    }

    public Builder setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
      return this;
    }

    public Builder setImageMetadata(String imageMetadata) {
      this.imageMetadata = imageMetadata;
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

    public Builder putDebugInfo(String key, String value) {
      // The map is made lazily so ads without debug entries keep a null debugInfo; putting an
      // existing key overwrites its value.
      if (debugInfo == null) {
        debugInfo = new HashMap<String, String>();
      }

      debugInfo.put(key, value);
      return this;
    }

    /**
     * Arguments must follow the constructor's order; the builder's map is passed without a copy,
     * so later putDebugInfo calls on this builder also show up in ads already created.
     */
    public AdDataImpl create() {
      return new AdDataImpl(
          backendClient,
          id,
          advertiserName,
          advertiserLogoUrl,
          shortText,
          mediumText,
          longText,
          imageUrl,
          imageMetadata,
          clickTargetUrl,
          impressionTrackingUrl,
          clickTrackingUrl,
          actionType,
          debugInfo);
    }
  }

  private enum TextLength {
    SHORT, MEDIUM, LONG
  }
}
