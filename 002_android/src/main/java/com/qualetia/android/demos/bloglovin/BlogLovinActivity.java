/*
 * Builds a list screen with a custom title bar from bundled JSON rows and wraps its adapter with
 * one from Namo.createListAdapter. Items are parsed into BlogLovinItem objects and shown by
 * BlogLovinAdapter with one ImageLoader. The wrapper gets an ad layout and placement before it is
 * set on the ListView. Ads are then requested with targeting details for interests, gender and
 * birthday.
 */
package com.qualetia.android.demos.bloglovin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.qualetia.android.Namo;
import com.qualetia.android.NamoListAdapter;
import com.qualetia.android.NamoTargeting;
import com.qualetia.android.demos.R;
import com.qualetia.android.demos.common.Data;
import com.qualetia.android.demos.common.ImageLoader;

import java.util.Calendar;
import java.util.List;

public class BlogLovinActivity extends Activity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and the custom title layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.bl_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.bl_window_title);

        listView = (ListView) findViewById(R.id.list);
        // The anonymous TypeToken subclass keeps the generic list type available at runtime for
        // parsing.
        List<BlogLovinItem> items = Data.fromJson(this, R.raw.bloglovin, new TypeToken<List<BlogLovinItem>>() {
            /* empty implementation */
        });
        ImageLoader imageLoader = new ImageLoader();
        ListAdapter adapter = new BlogLovinAdapter(this, items, imageLoader);

        NamoListAdapter namoAdapter = Namo.createListAdapter(this, adapter);
        namoAdapter.registerAdLayout(R.layout.bl_ad_list_item, "namo_bloglovin");
        namoAdapter.setAdPlacement(4, 6, 10);
        listView.setAdapter(namoAdapter);

        NamoTargeting targeting = new NamoTargeting();
        targeting.addInterests("girls", "hoodies");
        targeting.setGender(NamoTargeting.Gender.FEMALE);
        // The month is given as the Calendar.JANUARY constant because Calendar months count from
        // zero.
        Calendar cal = Calendar.getInstance();
        // The time of day stays at the current time.
        cal.set(1985, Calendar.JANUARY, 8);
        targeting.setBirthDay(cal.getTime());
        namoAdapter.requestAds(targeting);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nyt_menu, menu);
        return true;
    }

}
