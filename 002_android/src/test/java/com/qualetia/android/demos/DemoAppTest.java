/*
 * Tests the demo app's launcher, Settings and Hello ad server screens against a single TestServer
 * shared by the whole class. The server's /ad URL is put in the ad_server_url system property
 * before any test runs, and the app then starts with that server already chosen. The Settings test
 * follows a typed URL into both preferences, their summaries and the SDK's debug setting. The
 * shared server's reply and status are changed in one test and restored at its end, because the
 * other tests use the same server.
 */
package com.qualetia.android.demos;

import static com.qualetia.android.TestServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetia.android.Namo;
import com.qualetia.android.TestServer;
import com.qualetia.android.demos.baconreader.BaconReaderActivity;
import com.qualetia.android.demos.bloglovin.BlogLovinActivity;
import com.qualetia.android.demos.tests.CustomLayoutActivity;
import com.qualetia.android.demos.tests.HelloAdServerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {
    /**
     * Static so that the class hooks can start it once for all tests and stop it at the end.
     */
    private static TestServer server;

    /** The app starts with this server already chosen in its Settings. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer();
        // Set before any activity is built, so the app sees it from its first start.
        System.setProperty("ad_server_url", server.url("/ad"));
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes do not see this server's address.
        System.clearProperty("ad_server_url");
        server.close();
    }

    /** The app starts the SDK on the stored server; the launcher opens each demo and Settings. */
    @Test
    public void launcherOpensEachDemoAndSettings() {
        assertTrue(Namo.isActive());
        // Before any screen is opened, the SDK's ad_server_url already points at this server.
        assertEquals(server.url("/ad"), NamoReflection.getDebugPref("ad_server_url"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);
        // demos, names and the list's rows line up by index.
        Class<?>[] demos = {BaconReaderActivity.class, BlogLovinActivity.class, CustomLayoutActivity.class, HelloAdServerActivity.class};
        String[] names = {"BaconReader", "BlogLovin", "Custom layout", "Hello ad server"};
        assertEquals(demos.length, list.getCount());
        for (int i = 0; i < demos.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i));
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity takes the intent started by that click off the queue, so each
            // pass sees its own click.
            assertEquals(demos[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // True means the activity handled the Settings menu item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A typed server is copied into the list's key, shown in both summaries, and reaches the SDK. */
    @Test
    public void typedServerReachesTheListAndTheSdk() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference fragment is added to the activity after it starts, so the test waits for
        // it before looking it up.
        idleUntil(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference chosen = (ListPreference) fragment.findPreference("ad_server_url");
        EditTextPreference typed = (EditTextPreference) fragment.findPreference("ad_server_url_manual");
        assertEquals(server.url("/ad"), chosen.getSummary());

        // Typing into the manual field and then idling lets the change run through the posted
        // listeners.
        typed.setText("http://127.0.0.1:9/typed");
        shadowOf(Looper.getMainLooper()).idle();

        // The typed URL is copied into the list preference's ad_server_url key, shown in both
        // summaries and passed to the SDK.
        assertEquals("http://127.0.0.1:9/typed", chosen.getSharedPreferences().getString("ad_server_url", null));
        assertEquals("http://127.0.0.1:9/typed", chosen.getSummary());
        assertEquals("http://127.0.0.1:9/typed", typed.getSummary());
        assertEquals("http://127.0.0.1:9/typed", NamoReflection.getDebugPref("ad_server_url"));

        // Choosing from the list updates its summary and the SDK too.
        chosen.setValue("https://r.ads.example/ad");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://r.ads.example/ad", chosen.getSummary());
        assertEquals("https://r.ads.example/ad", NamoReflection.getDebugPref("ad_server_url"));
    }

    /** The raw reply of the ad server shows, or "server error" when it fails. */
    @Test
    public void helloAdServerShowsTheRawReplyOrServerError() {
        server.adsReply = "{\"ads\":[\"raw\"]}";
        // One pass with 200, then one with 500; each pass builds a new activity, so each makes its
        // own request.
        for (int status : new int[] {200, 500}) {
            server.status = status;
            Activity hello = Robolectric.buildActivity(HelloAdServerActivity.class).setup().get();
            TextView text = hello.findViewById(R.id.text);
            // Waits until the screen shows anything: the raw reply on 200, or "server error" on
            // 500.
            idleUntil(() -> text.getText().length() > 0);
            assertEquals(status == 200 ? server.adsReply : "server error", text.getText().toString());
        }
        // The server is shared by the class, so the status goes back to 200 for the other tests.
        server.status = 200;
        // The first /ad request is checked for the android_id and app_id that the screen sends.
        Uri request = server.requestsTo("/ad").get(0);
        assertEquals("1", request.getQueryParameter("android_id"));
        assertEquals("YOUR_APP_ID", request.getQueryParameter("app_id"));
    }
}
