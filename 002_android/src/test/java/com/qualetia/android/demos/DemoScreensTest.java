/*
 * Tests the three list demos on a fresh TestServer for each test, serving three ads with the LINK,
 * INSTALL and VIDEO action types. The server is stored in the app's ad_server_url preference
 * before each activity starts. startList then waits until position 4 holds an ad, since every demo
 * places one there. Each test then checks rows, ad fields and the /ad request's query parameters.
 */
package com.qualetia.android.demos;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qualetia.android.NamoAdData;
import com.qualetia.android.TestServer;
import com.qualetia.android.demos.baconreader.BaconReaderActivity;
import com.qualetia.android.demos.bloglovin.BlogLovinActivity;
import com.qualetia.android.demos.tests.CustomLayoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {
    private TestServer server;

    /** The demos' ads come from a local server, chosen in the app's ad_server_url setting. */
    @Before
    public void chooseLocalServer() throws Exception {
        server = new TestServer();
        server.serveAds("a1", "LINK", "a2", "INSTALL", "a3", "VIDEO");
        // commit writes the preference at once, so the demo reads this server when it starts right
        // after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ad_server_url", server.url("/ad")).commit();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static ListView startList(Class<? extends Activity> demo, int listId) {
        ListView list = Robolectric.buildActivity(demo).setup().get().findViewById(listId);
        // Every demo here has an ad at position 4, so this wait means the ads have arrived and
        // been placed.
        idleUntil(() -> list.getItemAtPosition(4) instanceof NamoAdData);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        // A touch at height 10 and horizontal position x, with a down time of 0 and the current
        // time as the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    /** Posts with ads from row 4 every 6 rows; a swipe shows a row's controls, hide flips it back. */
    @Test
    public void baconReaderShowsPostsAndAdsAndFlipsRows() {
        ListView list = startList(BaconReaderActivity.class, R.id.list);

        // Ads sit at 4 and 11, 6 rows apart; a third would land at 18, past the end, so 14 rows
        // are 2 ads and 12 posts.
        assertEquals(14, list.getCount());
        assertTrue(list.getItemAtPosition(11) instanceof NamoAdData);
        // The list is scrolled to the top, so child 0 is position 0 and child 4 is the first ad.
        assertEquals("Congressman reads every comment on his town-hall post", text(list.getChildAt(0), R.id.title));
        assertEquals("1204", text(list.getChildAt(0), R.id.points));
        assertEquals("Title a1", text(list.getChildAt(4), R.id.namo_ad_title));
        assertEquals("namo_bacon_reader", server.requestsTo("/ad").get(0).getQueryParameter("format_type"));

        View row = list.getChildAt(1);
        ViewSwitcher switcher = row.findViewById(R.id.switcher);
        // Press at x 10, drag through 40 to 120 and release: a 110 px swipe to the right shows the
        // row's controls, child 1 of the switcher.
        touch(row, MotionEvent.ACTION_DOWN, 10);
        touch(row, MotionEvent.ACTION_MOVE, 40);
        touch(row, MotionEvent.ACTION_MOVE, 120);
        touch(row, MotionEvent.ACTION_UP, 120);
        assertEquals(1, switcher.getDisplayedChild());
        // The hide control flips the row back to child 0.
        row.findViewById(R.id.hide_layout).performClick();
        assertEquals(0, switcher.getDisplayedChild());
    }

    /** Posts with their images under the custom title, ads asked for with the targeting. */
    @Test
    public void blogLovinShowsPostsUnderItsTitleAndTargetsItsAds() {
        ListView list = startList(BlogLovinActivity.class, R.id.list);

        View post = list.getChildAt(0);
        assertEquals("Hoodies for every season", text(post, R.id.title));
        assertEquals("Cozy Corner", text(post, R.id.blog_name));
        // The post image is checked by the drawable resource it was made from.
        assertEquals(R.drawable.bl_hoodies, shadowOf(((ImageView) post.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        ArrayList<View> title = new ArrayList<>();
        // Searches the whole window, so exactly one view with this text shows that the custom
        // title is in place.
        list.getRootView().findViewsWithText(title, "bloglovin'", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        Uri request = server.requestsTo("/ad").get(0);
        // The demo's targeting reaches the request; interests are compared as sets, since their
        // order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("girls", "hoodies")), new HashSet<>(request.getQueryParameters("interest")));
        assertEquals("FEMALE", request.getQueryParameter("gender"));
        assertEquals("1985-01-08", request.getQueryParameter("birthday"));
        // The second ad comes 6 rows after the first, as in BaconReader.
        assertTrue(list.getItemAtPosition(11) instanceof NamoAdData);
    }

    /** Rows "Row 0".. with ads from row 2, after every row. */
    @Test
    public void customLayoutPlacesAnAdAfterEveryRow() {
        ListView list = startList(CustomLayoutActivity.class, android.R.id.list);

        // The first ad comes after Row 1 and then one after every row until the 3 served ads are
        // used up; Row 4 and Row 5 follow with no ad between them.
        String[] expected = {"Row 0", "Row 1", "Title a1", "Row 2", "Title a2", "Row 3", "Title a3", "Row 4", "Row 5"};
        for (int i = 0; i < expected.length; i++) {
            Object item = list.getItemAtPosition(i);
            assertEquals(expected[i], item instanceof NamoAdData ? ((NamoAdData) item).getTitle() : item);
        }
        // Child 2 is the first ad row, drawn with the demo's custom layout, which shows the
        // advertiser name.
        assertEquals("Advertiser a1", text(list.getChildAt(2), R.id.namo_advertiser_name));
        assertEquals("namo_test_custom_layout", server.requestsTo("/ad").get(0).getQueryParameter("format_type"));
    }
}
