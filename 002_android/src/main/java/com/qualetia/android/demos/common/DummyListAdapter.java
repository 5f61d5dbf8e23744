/*
 * Fills a one-line text list with placeholder labels: "Row 0" up to "Row 19" by default, or no
 * rows when numItems is zero or negative.
 */
package com.qualetia.android.demos.common;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DummyListAdapter extends ArrayAdapter<String> {

    public DummyListAdapter(Context context) {
        this(context, 20);
    }

    public DummyListAdapter(Context context, int numItems) {
        super(context, android.R.layout.simple_list_item_1);
        for (int i = 0; i < numItems; ++i) {
            add("Row " + i);
        }
    }

}
