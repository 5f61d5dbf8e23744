/*
 * Implements NamoAdViewBinder for a plain layout resource. createView inflates the layout, and
 * bindAdData looks up each known view id and fills the views that exist with the ad's texts, image
 * and icon. getFormatIdentifier returns the identifier given at construction; the tests show it
 * sent as format_type with ad requests.
 */
package com.qualetia.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds ads into an inflated layout. Each of the views namo_ad_title, namo_ad_text,
 * namo_advertiser_name, namo_ad_image and namo_advertiser_icon is filled when the layout has it.
 */
class SimpleAdViewBinder implements NamoAdViewBinder {
    private final Context context;
    private final int layoutResId;
    private final String formatIdentifier;

    SimpleAdViewBinder(Context context, BackendClient backendClient, int layoutResId, String formatIdentifier) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.formatIdentifier = formatIdentifier;
    }

    @Override
    public String getFormatIdentifier() {
        return formatIdentifier;
    }

    @Override
    public View createView(ViewGroup parent) {
        // The parent supplies the layout params; the list attaches the view itself.
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    @Override
    public void bindAdData(View adView, NamoAdData adData) {
        setText(adView, R.id.namo_ad_title, adData.getTitle());
        setText(adView, R.id.namo_ad_text, adData.getText());
        setText(adView, R.id.namo_advertiser_name, adData.getAdvertiserName());

        // Missing views are skipped, so a layout may leave out any of the five ids.
        ImageView image = (ImageView) adView.findViewById(R.id.namo_ad_image);
        if (image != null) {
            // into starts the load into the view; the tests show a placeholder first, then a
            // cross-fade once the bitmap arrives.
            adData.loadImage().into(image);
        }
        ImageView icon = (ImageView) adView.findViewById(R.id.namo_advertiser_icon);
        if (icon != null) {
            adData.loadAdvertiserIcon().into(icon);
        }
    }

    /**
     * The found view is cast to TextView, so a view with one of these ids but of another type
     * throws ClassCastException.
     */
    private static void setText(View adView, int viewId, String text) {
        TextView textView = (TextView) adView.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
