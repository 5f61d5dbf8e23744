/*
 * Contract for placing ads among list items: register view binders, request ads with optional
 * targeting and listener, build ad views, expose a position adjuster, and set placement by start
 * position, frequency and maximum ad count.
 */
package com.qualetia.android;

import android.view.View;
import android.view.ViewGroup;

public interface NamoAdPlacer {

    public void registerAdViewBinder(final NamoAdViewBinder adViewBinder);

    public void requestAds();

    public void requestAds(final NamoTargeting targeting);

    public void requestAds(final NamoTargeting targeting, final NamoAdListener callback);

    public View placeAd(final NamoAdData adData, final View convertView, final ViewGroup parent);

    public NamoPositionAdjuster getPositionAdjuster();

    public void setAdPlacement(final int startingPosition, final int frequency, final int maxAds);

}
