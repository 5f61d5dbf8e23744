/*
 * Shows a placeholder list through a Namo adapter that gets a custom ad item layout, then requests
 * ads once that adapter is installed on the list.
 */
package com.qualetia.android.demos.tests;

import android.app.ListActivity;
import android.os.Bundle;

import com.qualetia.android.Namo;
import com.qualetia.android.NamoListAdapter;
import com.qualetia.android.demos.R;
import com.qualetia.android.demos.common.DummyListAdapter;

/**
 * Demonstrate how to set custom layout for Ad item
 */
public class CustomLayoutActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The Namo adapter wraps the dummy list adapter and is set as the list's adapter in its
        // place.
        NamoListAdapter namoAdapter = Namo.createListAdapter(this, new DummyListAdapter(this));
        // The custom layout is registered under a string name before any ads are requested.
        namoAdapter.registerAdLayout(R.layout.test_custom_layout_ad_item, "namo_test_custom_layout");
        namoAdapter.setAdPlacement(2, 1, 10);
        setListAdapter(namoAdapter);

		// Ads are requested only after the adapter is attached to the list.
		namoAdapter.requestAds();
	}
}
