/*
 * Builds a list screen from bundled JSON rows and wraps its adapter with one from
 * Namo.createListAdapter. Items are parsed into BaconReaderItem objects and shown through
 * BaconReaderAdapter. The wrapper gets an ad layout and placement before it is set on the ListView
 * and asked for ads.
 */
package com.qualetia.android.demos.baconreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.qualetia.android.Namo;
import com.qualetia.android.NamoListAdapter;
import com.qualetia.android.demos.R;
import com.qualetia.android.demos.common.Data;

import java.util.List;

public class BaconReaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_activity);
        // The anonymous TypeToken subclass keeps the generic type List<BaconReaderItem> available
        // at runtime for parsing.
        List<BaconReaderItem> items = Data.fromJson(this, R.raw.baconreader,
                new TypeToken<List<BaconReaderItem>>() {
            /* empty implementation */
        });
        ListAdapter adapter = new BaconReaderAdapter(this, items);

        ListView listView = (ListView) findViewById(R.id.list);
        NamoListAdapter namoAdapter = Namo.createListAdapter(this, adapter);
        namoAdapter.registerAdLayout(R.layout.br_ad_list_item, "namo_bacon_reader");
        namoAdapter.setAdPlacement(4, 6, 10);
        listView.setAdapter(namoAdapter);
        namoAdapter.requestAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nyt_menu, menu);
        return true;
    }

}
