package com.qualetia.android;

/**
 * Maps positions between the original list items and the list
 * with ad items placed between them.
 */
public interface NamoPositionAdjuster {

    /**
     * Adjusted positions count ad rows too. Original positions count only the wrapped adapter's
     * items.
     */
    int getAdjustedPosition(int originalPosition);

    int getOriginalPosition(int adjustedPosition);

    boolean isAd(int adjustedPosition);

    NamoAdData getAdData(int adjustedPosition);

    int getAdjustedCount();

    int getOriginalCount();

    int getFirstPosition();

    int getSpacing();

    int getMaxAds();

    void addItem(int position);

    void removeItem(int position);

}
