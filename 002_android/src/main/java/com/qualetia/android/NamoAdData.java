/*
 * Ad content: texts, action type and URL, plus image requests for its picture and icon.
 */
package com.qualetia.android;

public interface NamoAdData {
    String getTitle();
    String getText();
    String getAdvertiserName();

    NamoActionType getActionType();
    String getActionUrl();

    NamoImageRequest loadImage();
    NamoImageRequest loadAdvertiserIcon();
}
