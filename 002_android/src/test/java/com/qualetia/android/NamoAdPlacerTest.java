/*
 * Robolectric tests of placing ads through NamoAdPlacer outside a list adapter, and of loading ad
 * images and icons. Each test runs a local TestServer that serves ad JSON, images and tracking
 * endpoints and records every request. The SDK is pointed at the server through debug prefs. Each
 * test then starts a load, pumps the main looper through idleUntil until a condition holds, and
 * checks both the views and the recorded requests.
 */
package com.qualetia.android;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NamoAdPlacerTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity whose started
     * intents can be checked.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An app's own adapter loads ads through a placer and places bound, tracked ad views. */
    @Test
    public void placerLoadsAdsAndPlacesTrackedViews() throws Exception {
        try (TestServer server = new TestServer()) {
            // serveAds takes id and type pairs: here two LINK ads, a1 and a2.
            server.serveAds("a1", "LINK", "a2", "LINK");
            // Points ad requests at the local server before any request is made.
            Namo.setDebugPref("ad_server_url", server.url("/ad"));
            NamoAdPlacer placer = Namo.createAdPlacer(activity);
            // The adjuster must know the six content items, because ad slots sit in front of
            // existing items.
            for (int i = 0; i < 6; i++) {
                placer.getPositionAdjuster().addItem(i);
            }
            // With this placement the asserts below show three ads requested and the two served
            // ones at adjusted positions 1 and 4, that is, before original items 1 and 3.
            placer.setAdPlacement(1, 2, 3);
            NamoTargeting targeting = new NamoTargeting();
            targeting.addKeywords("bikes");
            // A one-element array lets the lambda store the result, since a local captured by a
            // lambda must be effectively final.
            final NamoPositionAdjuster[] loaded = {null};

            placer.requestAds(targeting, adjuster -> loaded[0] = adjuster);
            idleUntil(() -> loaded[0] != null);
            // Targeting keywords travel as the keyword query parameter.
            assertEquals("bikes", server.requestsTo("/ad").get(0).getQueryParameter("keyword"));
            assertEquals("3", server.requestsTo("/ad").get(0).getQueryParameter("num_ads"));
            assertTrue(loaded[0].isAd(1));
            assertTrue(loaded[0].isAd(4));

            // A null second argument makes placeAd build a new view rather than reuse one; the
            // data at adjusted position 4 is a2's.
            View view = placer.placeAd(loaded[0].getAdData(4), null, new FrameLayout(activity));
            assertEquals("Title a2", ((TextView) view.findViewById(R.id.namo_ad_title)).getText().toString());
            // Keeping the view shown for a second lets the impression be logged before the click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view.performClick();
            // Waits until the server has seen at least five requests, enough to include the
            // impression and the click.
            idleUntil(() -> server.requests.size() >= 5);

            assertEquals(1, server.requestsTo("/impression/a2").size());
            assertEquals(1, server.requestsTo("/click/a2").size());
            // Clicking a LINK ad opens its target with ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /** The placeholder shows, then the image fades in, asked for at the view's size. */
    @Test
    public void imageShowsPlaceholderThenFadesInAtTheViewSize() throws Exception {
        try (TestServer server = new TestServer()) {
            server.serveAds("a1", "LINK");
            Namo.setDebugPref("ad_server_url", server.url("/ad"));
            Namo.setDebugPref("image_server_url", server.url("/img"));
            // Two rows with one ad; the ad data at adjusted position 1 is a1's.
            NamoAdData ad = server.loadedAdapter(activity, 2, 1, 1).getPositionAdjuster().getAdData(1);
            ImageView image = new ImageView(activity);
            ImageView icon = new ImageView(activity);
            FrameLayout frame = new FrameLayout(activity);
            // Layout sizes of 40 by 30 and 20 by 20 give the views the sizes that end up in the
            // image requests.
            frame.addView(image, new ViewGroup.LayoutParams(40, 30));
            frame.addView(icon, new ViewGroup.LayoutParams(20, 20));
            // Attaching the frame lets the views be laid out, so their sizes are known when the
            // image request is built.
            activity.setContentView(frame);

            ad.loadImage().placeholder(android.R.drawable.ic_menu_gallery).into(image);
            // into() sets the given placeholder synchronously, before any download.
            assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(image.getDrawable()).getCreatedFromResId());
            idleUntil(() -> image.getDrawable() instanceof TransitionDrawable);
            // The image server URL is built from the ad id, the view's width and height, and a
            // fixed suffix: a1, 40 and 30 give /img/ad-a1_40_30_m.png.
            assertEquals("/img/ad-a1_40_30_m.png", server.requestsTo("/img/ad-a1").get(0).getPath());

            // A URL outside the image server is asked for as it is.
            Namo.setDebugPref("image_server_url", null);
            ad.loadAdvertiserIcon().into(icon);
            // Without a placeholder() call, namo_placeholder is shown.
            assertEquals(R.drawable.namo_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
            idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable);
            assertEquals("/img/logo-a1.png", server.requestsTo("/img/logo-a1").get(0).getPath());

            // A failed download is tried again by the next into().
            server.status = 500;
            ad.loadAdvertiserIcon().into(icon);
            // A pre-draw pass lets a request that waits for the view's layout go ahead now.
            icon.getViewTreeObserver().dispatchOnPreDraw();
            // The failure shows only in the log under the SDK's tag, as a message starting with
            // "Network error".
            idleUntil(() -> ShadowLog.getLogsForTag("com.qualetia.android.Namo").stream()
                    .anyMatch(log -> log.msg.startsWith("Network error")));
            server.status = 200;
            ad.loadAdvertiserIcon().into(icon);
            icon.getViewTreeObserver().dispatchOnPreDraw();
            idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable);
            // Three requests, namely the first success, the failed one and the retry, show that a
            // failure is not remembered.
            assertEquals(3, server.requestsTo("/img/logo-a1").size());
        }
    }

    /** Through Volley's loader, the placeholder stays until the image comes; a cached one is set again. */
    @Test
    public void requesterKeepsThePlaceholderAndSetsACachedImageAgain() {
        // A 4 by 4 bitmap that the cache below returns for any URL ending in cached.png.
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The queue is never started, so nothing reaches the network and only cache hits can set a
        // bitmap.
        RequestQueue unstarted = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        ImageRequester requester = new ImageRequester(new BackendClient(activity), new ImageLoader(unstarted,
                new ImageLoader.ImageCache() {
                    public Bitmap getBitmap(String url) {
                        return url.endsWith("cached.png") ? cached : null;
                    }

                    public void putBitmap(String url, Bitmap bitmap) {
                    }
                }));
        ImageView image = new ImageView(activity);
        // Gives the view a size of 40 by 30 before any request is made.
        image.layout(0, 0, 40, 30);

        requester.createRequest("http://localhost/new.png").into(image);
        image.getViewTreeObserver().dispatchOnPreDraw();
        // A cache miss on the unstarted queue leaves the placeholder showing.
        assertEquals(R.drawable.namo_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Each pass first shows another drawable, so the second pass proves that a repeated cache
        // hit for the same URL is applied again rather than skipped.
        for (int i = 0; i < 2; i++) {
            image.setImageResource(android.R.drawable.ic_menu_gallery);
            requester.createRequest("http://localhost/cached.png").into(image);
            image.getViewTreeObserver().dispatchOnPreDraw();
            // A cached bitmap is set directly as a BitmapDrawable, with no cross-fade.
            assertSame(cached, ((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }
}
