/*
 * Launcher of the demo app: a list of demo names whose rows start the matching activity, plus an
 * options menu whose settings item opens SettingsActivity. onCreate builds the list, and the menu
 * callbacks handle only the settings item.
 */
package com.qualetia.android.demos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualetia.android.demos.baconreader.BaconReaderActivity;
import com.qualetia.android.demos.bloglovin.BlogLovinActivity;
import com.qualetia.android.demos.tests.CustomLayoutActivity;
import com.qualetia.android.demos.tests.HelloAdServerActivity;

/**
 * The launcher: lists the demo screens and opens the one tapped.
 */
public class MainActivity extends Activity {

    /**
     * DEMO_NAMES and DEMOS are parallel arrays: the name at index i labels the row that starts the
     * class at index i, so they must change together. For example, row 2, "Custom layout", starts
     * CustomLayoutActivity.
     */
    private static final String[] DEMO_NAMES = {"BaconReader", "BlogLovin", "Custom layout", "Hello ad server"};
    private static final Class<?>[] DEMOS = {
            BaconReaderActivity.class, BlogLovinActivity.class, CustomLayoutActivity.class, HelloAdServerActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, DEMO_NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes DEMOS directly because the adapter holds exactly DEMO_NAMES,
                // with no header rows that would shift it.
                startActivity(new Intent(MainActivity.this, DEMOS[position]));
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Other items fall through to the framework's own handling.
        return super.onOptionsItemSelected(item);
    }

}
