/*
 * Per-format view factory: creates an ad view and fills it with ad data.
 */
package com.qualetia.android;

import android.view.View;
import android.view.ViewGroup;

public interface NamoAdViewBinder {
    String getFormatIdentifier();
    View createView(ViewGroup parent);
    void bindAdData(View adView, NamoAdData adData);
}
