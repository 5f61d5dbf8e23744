package com.qualetia.android;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NamoAdPlacerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Job 9: an app's own adapter loads ads through a placer and places bound, tracked ad views. */
    @Test
    public void placerLoadsAdsAndPlacesTrackedViews() throws Exception {
        try (TestServer server = new TestServer()) {
            server.serveAds("a1", "LINK", "a2", "LINK");
            Namo.setDebugPref("ad_server_url", server.url("/ad"));
            NamoAdPlacer placer = Namo.createAdPlacer(activity);
            for (int i = 0; i < 6; i++) {
                placer.getPositionAdjuster().addItem(i);
            }
            placer.setAdPlacement(1, 2, 3);
            NamoTargeting targeting = new NamoTargeting();
            targeting.addKeywords("bikes");
            final NamoPositionAdjuster[] loaded = {null};

            placer.requestAds(targeting, adjuster -> loaded[0] = adjuster);
            idleUntil(() -> loaded[0] != null);
            assertEquals("bikes", server.requestsTo("/ad").get(0).getQueryParameter("keyword"));
            assertEquals("3", server.requestsTo("/ad").get(0).getQueryParameter("num_ads"));
            assertTrue(loaded[0].isAd(1));
            assertTrue(loaded[0].isAd(4));

            View view = placer.placeAd(loaded[0].getAdData(4), null, new FrameLayout(activity));
            assertEquals("Title a2", ((TextView) view.findViewById(R.id.namo_ad_title)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view.performClick();
            idleUntil(() -> server.requests.size() >= 5);

            assertEquals(1, server.requestsTo("/impression/a2").size());
            assertEquals(1, server.requestsTo("/click/a2").size());
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    /** Job 8: the placeholder shows, then the image fades in, asked for at the view's size. */
    @Test
    public void imageShowsPlaceholderThenFadesInAtTheViewSize() throws Exception {
        try (TestServer server = new TestServer()) {
            server.serveAds("a1", "LINK");
            Namo.setDebugPref("ad_server_url", server.url("/ad"));
            Namo.setDebugPref("image_server_url", server.url("/img"));
            NamoAdData ad = server.loadedAdapter(activity, 2, 1, 1).getPositionAdjuster().getAdData(1);
            ImageView image = new ImageView(activity);
            ImageView icon = new ImageView(activity);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(image, new ViewGroup.LayoutParams(40, 30));
            frame.addView(icon, new ViewGroup.LayoutParams(20, 20));
            activity.setContentView(frame);

            ad.loadImage().placeholder(android.R.drawable.ic_menu_gallery).into(image);
            assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(image.getDrawable()).getCreatedFromResId());
            idleUntil(() -> image.getDrawable() instanceof TransitionDrawable);
            assertEquals("/img/ad-a1_40_30_m.png", server.requestsTo("/img/ad-a1").get(0).getPath());

            // A URL outside the image server is asked for as it is.
            Namo.setDebugPref("image_server_url", null);
            ad.loadAdvertiserIcon().into(icon);
            assertEquals(R.drawable.namo_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
            idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable);
            assertEquals("/img/logo-a1.png", server.requestsTo("/img/logo-a1").get(0).getPath());
        }
    }
}
