/*
 * Tests the SDK's public entry points against a local TestServer: the active switch, how targeting
 * values become ad-request query parameters, and the debug settings that pick the ad server. Each
 * test opens its own server with try-with-resources so the port is released even when an assertion
 * fails. adapterOn must run before any request, since it points the ad_server_url setting at that
 * server before the list adapter is built. Replies arrive on the main looper, so each test waits
 * on the server's recorded requests through idleUntil rather than on the adapter.
 */
package com.qualetia.android;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NamoTest {
    /**
     * Robolectric's application context; it backs every adapter and ArrayAdapter built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Points ads at this server's /ad path first, then wraps an empty ArrayAdapter, so every
     * request from the returned adapter reaches this server.
     */
    private NamoListAdapter<ArrayAdapter<String>> adapterOn(TestServer server) {
        Namo.setDebugPref("ad_server_url", server.url("/ad"));
        return Namo.createListAdapter(context, new ArrayAdapter<String>(context, 0));
    }

    /** While the SDK is inactive, no ad request leaves. */
    @Test
    public void inactiveSdkSendsNoRequest() throws Exception {
        try (TestServer server = new TestServer()) {
            NamoListAdapter<ArrayAdapter<String>> adapter = adapterOn(server);
            // The SDK starts active, so the false below is the only thing that can block the first
            // request.
            assertTrue(Namo.isActive());

            Namo.setActive(false);
            assertFalse(Namo.isActive());
            // Made while inactive; it must never reach the server.
            adapter.requestAds();
            Namo.setActive(true);
            adapter.requestAds();
            // Only one request should come, so the condition stays false and the loop runs the
            // full second, which gives a stray request from the inactive call time to arrive
            // before the count is checked.
            idleUntil(() -> server.requests.size() > 1, 1000);

            assertEquals(1, server.requestsTo("/ad").size());
        }
    }

    /** Every targeting value reaches the ad request; unset ones are left out. */
    @Test
    public void targetingReachesTheAdRequest() throws Exception {
        try (TestServer server = new TestServer()) {
            NamoListAdapter<ArrayAdapter<String>> adapter = adapterOn(server);
            NamoTargeting targeting = new NamoTargeting();
            targeting.setGender(NamoTargeting.Gender.FEMALE);
            targeting.setEducation(NamoTargeting.Education.COLLEGE);
            targeting.setRelationshipStatus(NamoTargeting.RelationshipStatus.MARRIED);
            targeting.setAge(31);
            targeting.setSearchTerms("red shoes");
            Calendar birthday = Calendar.getInstance();
            birthday.set(1985, Calendar.JANUARY, 8);
            targeting.setBirthDay(birthday.getTime());
            targeting.addInterests("girls", "hoodies");
            targeting.addKeywords("sale");

            adapter.requestAds(targeting);
            // A second request with an empty targeting, to show which parameters are left out when
            // nothing is set.
            adapter.requestAds(new NamoTargeting());
            idleUntil(() -> server.requests.size() == 2);

            // The two requests may arrive in either order, so the one carrying an age is taken as
            // the full one and the other as the empty one.
            Uri full = server.requests.get(0).getQueryParameter("age") != null ? server.requests.get(0) : server.requests.get(1);
            Uri empty = full == server.requests.get(0) ? server.requests.get(1) : server.requests.get(0);
            assertEquals("FEMALE", full.getQueryParameter("gender"));
            assertEquals("COLLEGE", full.getQueryParameter("education"));
            assertEquals("MARRIED", full.getQueryParameter("relationship_status"));
            assertEquals("31", full.getQueryParameter("age"));
            assertEquals("red shoes", full.getQueryParameter("search_terms"));
            // Only the date goes out, as year-month-day, although the Calendar also keeps the
            // current time of day; JANUARY is month 0 in Calendar but is sent as 01.
            assertEquals("1985-01-08", full.getQueryParameter("birthday"));
            // Interests are compared as sets, since their order in the query is not checked.
            assertEquals(new HashSet<>(Arrays.asList("girls", "hoodies")), new HashSet<>(full.getQueryParameters("interest")));
            assertEquals(Arrays.asList("sale"), full.getQueryParameters("keyword"));

            // Gender is the one value still sent when unset, as UNKNOWN; every other unset value
            // is left out of the query.
            assertEquals("UNKNOWN", empty.getQueryParameter("gender"));
            for (String unset : new String[] {"age", "search_terms", "birthday", "interest", "keyword"}) {
                assertNull(unset, empty.getQueryParameter(unset));
            }
        }
    }

    /** The ad_server_url setting moves the ad requests; null restores each default. */
    @Test
    public void debugPrefsPointAtAnotherServer() throws Exception {
        try (TestServer server = new TestServer()) {
            adapterOn(server).requestAds();
            idleUntil(() -> !server.requests.isEmpty());
            assertEquals("/ad", server.requests.get(0).getPath());
            assertEquals(server.url("/ad"), Namo.getDebugPref("ad_server_url"));

            // Clearing with null brings back the built-in default, which is checked below.
            Namo.setDebugPref("ad_server_url", null);
            Namo.setDebugPref("image_server_url", server.url("/img"));
            Namo.setDebugPref("image_server_url", null);
            // A key the SDK does not know is dropped, so reading it back gives null.
            Namo.setDebugPref("other", "x");
            assertEquals("https://r.ads.example/ad", Namo.getDebugPref("ad_server_url"));
            assertEquals("http://i.ads.example", Namo.getDebugPref("image_server_url"));
            assertNull(Namo.getDebugPref("other"));
        }
    }
}
