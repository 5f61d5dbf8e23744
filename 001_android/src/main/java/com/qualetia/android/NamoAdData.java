package com.qualetia.android;

/**
 * Use this class to display individual parts of an ad.
 * <p>
 * This allows you to use whatever views you want to display a single ad
 * unit. This is typically used in conjunction with an instance of {@link NamoAdViewBinder}.
 * </p>
 */
public interface NamoAdData {
    /**
     * Gets an instance of the ad's advertiser name.
     */
    NamoTextLoader loadAdvertiserName();

    /**
     * Gets an instance of this ad's advertiser icon.
     */
    NamoImageLoader loadAdvertiserIcon();

    /**
     * Gets an instance of this ad's image.
     */
    NamoImageLoader loadImage();

    /**
     * Gets an instance of this ad's text data.
     */
    NamoTextLoader loadText();

    /**
     * Gets this ad's action type, allowing you to correctly assign a value
     * to your UI element.
     */
    NamoActionType getActionType();
}
