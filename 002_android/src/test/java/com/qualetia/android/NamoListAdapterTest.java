/*
 * Robolectric tests of NamoListAdapter wrapping an ArrayAdapter of "Row n" strings. Each test
 * instance runs its own TestServer, which is closed after the test. The tests cover where ads land
 * and what the ad request carries, position mapping in wrapped listeners, ad views made from a
 * layout or a binder, impression and click logging, slots that follow inserts and removals, and
 * malformed replies. loadedAdapter builds the adapter against the server and waits until its ads
 * have loaded.
 */
package com.qualetia.android;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualetia.android.demos.DeviceApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NamoListAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * A field initializer cannot throw the checked IOException, so newServer turns it into an
     * error.
     */
    private final TestServer server = newServer();

    private static TestServer newServer() {
        try {
            return new TestServer();
        } catch (java.io.IOException e) {
            // An AssertionError fails the test instance at once instead of running with no server.
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        // Runs after every test, failing ones included, so no server is left running.
        server.close();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Ad items compare by their id, e.g. "a1", and content rows by the string itself, so one
     * expected array can hold both.
     */
    private static Object idOrRow(Object item) {
        return item instanceof AdDataImpl ? ((AdDataImpl) item).getId() : item;
    }

    /** The ads asked of the server become rows at the placement's slots. */
    @Test
    public void adsFromTheServerLandAtThePlacementSlots() {
        server.serveAds("a1", "LINK", "a2", "LINK", "a3", "LINK");
        Context context = activity.getApplicationContext();
        Namo.initialize(context, "app-7");
        // Eight rows, with the other two arguments placing ads before original rows 2 and 5.
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(context, 8, 2, 3);

        // Ads before original rows 2 and 5; a third would follow the last row, so it is left out.
        String[] expected = {"Row 0", "Row 1", "a1", "Row 2", "Row 3", "Row 4", "a2", "Row 5", "Row 6", "Row 7"};
        // 10 = 8 rows + 2 ads.
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], idOrRow(adapter.getItem(i)));
        }
        // The ad row at position 2 reports view type 0, and the content row at position 3 reports
        // type 1.
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(3));

        List<Uri> adRequests = server.requestsTo("/ad");
        assertEquals(1, adRequests.size());
        Uri request = adRequests.get(0);
        // Ten ads are asked for even though only two slots fit in eight rows.
        assertEquals("10", request.getQueryParameter("num_ads"));
        // With no registered layout or binder, the default sample layout's format is requested.
        assertEquals("namo-ad-view-sample-1", request.getQueryParameter("format_type"));
        // app_id is the id passed to Namo.initialize above.
        assertEquals("app-7", request.getQueryParameter("app_id"));
        assertEquals(DeviceApplication.ANDROID_ID, request.getQueryParameter("android_id"));
        assertEquals(context.getPackageName(), request.getQueryParameter("market_app_id"));

        // A change of the wrapped adapter refreshes the list: with a ninth row, the third ad has a
        // row to precede.
        adapter.getOriginalAdapter().insert("New", 0);
        // 12 = 9 rows + 3 ads; the third ad comes from the reply already held, with no new
        // request.
        assertEquals(12, adapter.getCount());
        assertEquals("a3", idOrRow(adapter.getItem(10)));
        assertEquals("Row 7", adapter.getItem(11));
    }

    /** The wrapped listeners see original positions and never an ad's. */
    @Test
    public void wrappedListenersMapPositionsAndSkipAds() {
        server.serveAds("a1", "LINK");
        // Four rows with one ad at adjusted position 1, so adjusted 2 is original row 1.
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 4, 1, 3);
        final int[] seen = {-1, -1};

        // A click at adjusted 2 reaches the wrapped listener as original position 1.
        adapter.createWrappedClickListener((p, v, position, id) -> seen[0] = position).onItemClick(null, null, 2, 2);
        // A click on the ad at position 1 never reaches this listener, so seen[0] stays 1 rather
        // than 99.
        adapter.createWrappedClickListener((p, v, position, id) -> seen[0] = 99).onItemClick(null, null, 1, 1);
        // A long click on the ad returns true, consuming it without calling the wrapped listener,
        // so seen[1] keeps -1.
        assertTrue(adapter.createWrappedLongClickListener((p, v, position, id) -> {
            seen[1] = position;
            return false;
        }).onItemLongClick(null, null, 1, 1));

        assertEquals(1, seen[0]);
        assertEquals(-1, seen[1]);
        // The ad row stays enabled so that it can take clicks.
        assertTrue(adapter.isEnabled(1));
    }

    /** Layouts and binders make the ad views and name the format that is asked for. */
    @Test
    public void adViewsComeFromTheRegisteredLayoutOrBinder() {
        server.serveAds("a1", "LINK");
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 4, 1, 3);

        // With no convertView, the ad row is inflated from the default layout and bound to a1's
        // texts.
        View view = adapter.getView(1, null, parent);
        assertEquals("Title a1", text(view, R.id.namo_ad_title));
        assertEquals("Text a1", text(view, R.id.namo_ad_text));
        assertEquals("Advertiser a1", text(view, R.id.namo_advertiser_name));

        // A registered layout applies to later requests, which send its format as format_type.
        adapter.registerAdLayout(R.layout.namo_ad_view_sample_1, "sample-format");
        adapter.requestAds();
        // Waiting for each request before the next registration keeps the recorded requests in a
        // known order for the asserts below.
        idleUntil(() -> server.requestsTo("/ad").size() == 2);
        adapter.registerAdViewBinder(new NamoAdViewBinder() {
            public String getFormatIdentifier() {
                return "own-binder";
            }

            public View createView(ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            public void bindAdData(View adView, NamoAdData adData) {
                ((TextView) adView).setText(adData.getAdvertiserName() + ": " + adData.getTitle());
            }
        });
        adapter.requestAds();
        idleUntil(() -> server.requestsTo("/ad").size() == 3);

        assertEquals("sample-format", server.requestsTo("/ad").get(1).getQueryParameter("format_type"));
        assertEquals("own-binder", server.requestsTo("/ad").get(2).getQueryParameter("format_type"));
        // Once the binder is registered, the ad row's view comes from it and joins advertiser name
        // and title.
        assertEquals("Advertiser a1: Title a1", ((TextView) adapter.getView(1, null, parent)).getText().toString());
    }

    /** An impression is logged once, for the ad that the view still shows a second later. */
    @Test
    public void impressionIsLoggedOnceForTheAdStillShown() {
        server.serveAds("a1", "LINK", "a2", "LINK");
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 8, 2, 3);

        // Recycled for the second ad within the second: only that one counts.
        View view = adapter.getView(2, null, parent);
        // The view is rebound to a2 within the second, so a1's pending impression is replaced by
        // a2's.
        adapter.getView(6, view, parent);
        // Advancing the main looper by a second lets the shown ad's timer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> !server.requestsTo("/impression/").isEmpty());

        // Bound again after a data change: no second impression.
        adapter.notifyDataSetChanged();
        adapter.getView(6, view, parent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 500 argument limits the wait for a second impression that must not come; the count
        // is checked afterwards.
        idleUntil(() -> server.requestsTo("/impression/").size() > 1, 500);

        List<Uri> impressions = server.requestsTo("/impression/");
        assertEquals(1, impressions.size());
        // Only a2, the ad still shown after the second, is recorded.
        assertEquals("/impression/a2", impressions.get(0).getPath());
        assertEquals("a1-namo-android", impressions.get(0).getQueryParameter("app_id"));
    }

    /** A click is logged, then a LINK opens its target and a VIDEO opens the player. */
    @Test
    public void clickIsLoggedThenItsTargetOpens() {
        server.serveAds("a1", "LINK", "a2", "VIDEO");
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 8, 2, 3);
        // %s is filled in with each ad id below; the target also carries the app and device ids.
        String target = server.url("/target?ad=%s&app=a1-namo-android&device=" + DeviceApplication.ANDROID_ID);

        // Position 2 holds a1, a LINK ad: the click is logged, then an ACTION_VIEW intent opens
        // the target.
        adapter.getView(2, null, parent).performClick();
        idleUntil(() -> !server.requestsTo("/click/a1").isEmpty());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(String.format(target, "a1"), link.getDataString());

        // Position 6 holds a2, a VIDEO ad, which opens NamoAdActivity with the target as its video
        // URL.
        adapter.getView(6, null, parent).performClick();
        idleUntil(() -> !server.requestsTo("/click/a2").isEmpty());
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(NamoAdActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(String.format(target, "a2"), video.getStringExtra(NamoAdActivity.VIDEO_URL));
    }

    /** Ad slots follow content items that are inserted or removed. */
    @Test
    public void adSlotsFollowInsertedAndRemovedItems() {
        server.serveAds("a1", "LINK", "a2", "LINK");
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 8, 2, 3);
        NamoPositionAdjuster adjuster = adapter.getPositionAdjuster();

        // The adjuster is told of each insert alongside the wrapped adapter; afterwards a1 moves
        // from 2 to 3, a2 from 6 to 7, and adjusted 8 maps to original 6, that is, 8 minus the two
        // ads before it.
        adjuster.addItem(0);
        adapter.getOriginalAdapter().insert("New", 0);
        assertEquals("New", adapter.getItem(0));
        assertEquals("a1", idOrRow(adapter.getItem(3)));
        assertEquals("a2", idOrRow(adapter.getItem(7)));
        assertEquals(6, adjuster.getOriginalPosition(8));

        // Adjusted 4 is now "Row 2"; removing it leaves a1 at 3 and pulls "Row 3" to 4 and a2 to
        // 6.
        adjuster.removeItem(4);
        adapter.getOriginalAdapter().remove("Row 2");
        assertEquals("a1", idOrRow(adapter.getItem(3)));
        assertEquals("Row 3", adapter.getItem(4));
        assertEquals("a2", idOrRow(adapter.getItem(6)));

        // An ad row removed: the next ad keeps its data, the items their places, also after an
        // item is added before them.
        adjuster.removeItem(3);
        assertEquals("a2", idOrRow(adapter.getItem(5)));
        assertEquals(4, adjuster.getAdjustedPosition(4));
        adjuster.addItem(0);
        adapter.getOriginalAdapter().insert("Top", 0);
        // With "Top" inserted, a2 moves to 6 and "Row 6" to 8: Top, New, Row 0, Row 1, Row 3, Row
        // 4, a2, Row 5, Row 6.
        assertEquals("a2", idOrRow(adapter.getItem(6)));
        assertEquals("Row 6", adapter.getItem(8));
    }

    /** An ad reply that is not {"ads":[objects]} reaches no listener: the ads shown stay. */
    @Test
    public void malformedRepliesLeaveTheAdsInPlace() {
        server.serveAds("a1", "LINK");
        NamoListAdapter<ArrayAdapter<String>> adapter = server.loadedAdapter(activity, 4, 1, 3);

        // The replies are an empty ads array, an array holding a non-object, a wrong key, a
        // top-level array and text that is not JSON.
        String[] replies = {"{\"ads\":[]}", "{\"ads\":[{\"ad_id\":\"x\"},7]}", "{\"items\":[]}", "[{\"ad_id\":\"x\"}]", "ads"};
        for (int i = 0; i < replies.length; i++) {
            server.adsReply = replies[i];
            adapter.requestAds();
            // Waits up to 500 ms for the count to change from 5; only the first reply should
            // change it.
            idleUntil(() -> adapter.getCount() != 5, 500);
            // The first, well formed but empty, does reach the listener and clears the ads.
            assertEquals(i == 0 ? 4 : 5, adapter.getCount());
            if (i == 0) {
                server.serveAds("a1", "LINK");
                adapter.requestAds();
                // Restores the ad so that each remaining reply starts from five rows again.
                idleUntil(() -> adapter.getCount() == 5);
            }
        }
        // Position 0 is a content row, so it has no ad data.
        assertNull(adapter.getPositionAdjuster().getAdData(0));
    }
}
