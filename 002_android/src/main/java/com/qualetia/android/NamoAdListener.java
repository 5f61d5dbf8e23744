package com.qualetia.android;

/**
 * An interface that defines observable methods for ad loading.
 */
public interface NamoAdListener {
    /**
     * Called after ads load, with the adjuster that maps positions.
     */
    public void onAdsLoaded(NamoPositionAdjuster adjuster);
}
