package com.qualetia.android;

import android.view.View;
import android.view.ViewGroup;

/**
 * Place ads in your own existing adapter/view structure.
 * <p>
 * This allows you to place ads using your own existing views.
 * </p>
 */
public interface NamoAdPlacer {
    /**
     * Register a view binder to hold your ad's data and use in your view.
     */
    void registerAdViewBinder(NamoAdViewBinder adViewBinder);

    /**
     * Request ads using the ad placer's default configuration.
     */
    void requestAds();

    /**
     * Request ads using a specific targeting object.
     */
    void requestAds(NamoTargeting requestTargeting);

    /**
     * Set the ad listener for this ad placer.
     */
    void setAdListener(NamoAdListener adListener);

    /**
     * Unset the ad listener for this ad placer.
     */
    void clearAdListener();

    /**
     * Given a {@code NamoAdData} from one of the callbacks, and a view, place it in the view.
     */
    View placeAd(NamoAdData adData, View convertView, ViewGroup parent);

    /**
     * Clear the contents of the given view.
     */
    void clearAd(View view);

    /**
     * @return The implementation of {@code NamoPositionAdjuster} of this adapter.
     */
    NamoPositionAdjuster getPositionAdjuster();
}
