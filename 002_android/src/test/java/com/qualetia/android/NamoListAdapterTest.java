package com.qualetia.android;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NamoListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Job 2: the ads asked of the server become rows at the placement's slots. */
    @Test
    public void adsFromTheServerLandAtThePlacementSlots() throws Exception {
        try (TestServer server = new TestServer()) {
            server.serveAds("a1", "LINK", "a2", "LINK", "a3", "LINK");
            Namo.initialize(context, "app-7");
            Namo.setDebugPref("ad_server_url", server.url("/ad"));
            ArrayAdapter<String> rows = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 8; i++) {
                rows.add("Row " + i);
            }

            final NamoListAdapter<ArrayAdapter<String>> adapter = Namo.createListAdapter(context, rows);
            adapter.setAdPlacement(2, 3, 5);
            adapter.requestAds();
            idleUntil(() -> adapter.getCount() > 8);

            // Ads before original rows 2 and 5; a third would follow the last row, so it is left out.
            assertEquals(10, adapter.getCount());
            String[] expected = {"Row 0", "Row 1", "a1", "Row 2", "Row 3", "Row 4", "a2", "Row 5", "Row 6", "Row 7"};
            for (int i = 0; i < expected.length; i++) {
                Object item = adapter.getItem(i);
                assertEquals(expected[i], item instanceof AdDataImpl ? ((AdDataImpl) item).getId() : item);
            }
            assertEquals(0, adapter.getItemViewType(2));
            assertEquals(1, adapter.getItemViewType(3));

            List<Uri> adRequests = server.requestsTo("/ad");
            assertEquals(1, adRequests.size());
            Uri request = adRequests.get(0);
            assertEquals("5", request.getQueryParameter("num_ads"));
            assertEquals("namo-ad-view-sample-1", request.getQueryParameter("format_type"));
            assertEquals("app-7", request.getQueryParameter("app_id"));
            assertEquals(com.qualetia.android.demos.DeviceApplication.ANDROID_ID, request.getQueryParameter("android_id"));
            assertEquals(context.getPackageName(), request.getQueryParameter("market_app_id"));

            // A change of the wrapped adapter refreshes the list: with a ninth row, the third ad has
            // a row to precede.
            rows.insert("New", 0);
            assertEquals(12, adapter.getCount());
            assertTrue(adapter.getPositionAdjuster().isAd(10));
            assertEquals("Row 7", adapter.getItem(11));
        }
    }
}
