/*
 * Runs a small HTTP server on the loopback address for the SDK and demo tests, and gives them
 * helpers that drive Robolectric's main looper until the replies have arrived. Each request is
 * handled on the server's own thread: handle records the URI, then answers from the shared
 * adsReply and status fields, which the tests change between requests. serveAds writes adsReply,
 * url builds addresses on the chosen port, and loadedAdapter joins both to give a list adapter
 * whose ads have already arrived. close must be called to free the port; tests use
 * try-with-resources or an after hook for this.
 */
package com.qualetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A local ad server for tests, on 127.0.0.1: it records every request, answers /ad with {@link
 * #adsReply}, /img/ paths with a small PNG, and anything else with {} or {@link #status}.
 */
public final class TestServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Written on the server thread and read on the test thread, hence a copy-on-write list that
     * can be read while requests keep arriving.
     */
    public final List<Uri> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests set it on their own thread while handle reads it on the server
     * thread.
     */
    public volatile String adsReply = "{\"ads\":[]}";
    /**
     * Used for every reply, images included; the demo tests set 500 to make the ad request fail.
     */
    public volatile int status = 200;

    public TestServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back, so tests never clash on a
        // fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context for "/" catches every path, so all requests are recorded and handle decides
        // the reply.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sets the /ad reply to these ads, each an ad_id and its action_type. */
    public void serveAds(String... idsAndTypes) {
        // Arguments come in id and type pairs, so the loop steps by 2 and reads the type at i + 1;
        // serveAds("a1", "LINK") makes one ad with title "Title a1", logo /img/logo-a1.png and
        // action_type LINK. The {{...}} markers in click_target are written into the reply as they
        // stand.
        StringBuilder json = new StringBuilder("{\"ads\":[");
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            String id = idsAndTypes[i];
            json.append(i == 0 ? "" : ",").append("{\"ad_id\":\"").append(id)
                    .append("\",\"request_id\":\"r1\",\"advertiser_name\":\"Advertiser ").append(id)
                    .append("\",\"advertiser_logo\":\"").append(url("/img/logo-" + id + ".png"))
                    .append("\",\"ad_title\":\"Title ").append(id)
                    .append("\",\"ad_text\":\"Text ").append(id)
                    .append("\",\"ad_image\":\"").append(url("/img/ad-" + id + ".png"))
                    .append("\",\"ad_image_metadata\":\"m")
                    .append("\",\"click_url\":\"").append(url("/click/" + id))
                    .append("\",\"impression_url\":\"").append(url("/impression/" + id))
                    .append("\",\"click_target\":\"").append(url("/target?ad={{ad_id}}&app={{app_id}}&device={{android_id}}"))
                    .append("\",\"action_type\":\"").append(idsAndTypes[i + 1]).append("\"}");
        }
        adsReply = json.append("]}").toString();
    }

    /**
     * Rows "Row 0".."Row n-1" wrapped by the SDK with ads placed before row first and then every
     * spacing rows, and the ads that this server serves already loaded.
     */
    public NamoListAdapter<ArrayAdapter<String>> loadedAdapter(Context context, int n, int first, int spacing) {
        Namo.setDebugPref("ad_server_url", url("/ad"));
        ArrayAdapter<String> rows = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        for (int i = 0; i < n; i++) {
            rows.add("Row " + i);
        }
        NamoListAdapter<ArrayAdapter<String>> adapter = Namo.createListAdapter(context, rows);
        // At most 10 ads are placed.
        adapter.setAdPlacement(first, spacing, 10);
        adapter.requestAds();
        // Waits until the count exceeds n, meaning at least one ad has been placed; if none
        // arrives within 5 s the adapter is returned anyway.
        idleUntil(() -> adapter.getCount() > n);
        return adapter;
    }

    /** The requests whose path starts with the prefix, in arrival order. */
    public List<Uri> requestsTo(String pathPrefix) {
        List<Uri> found = new ArrayList<>();
        for (Uri uri : requests) {
            if (uri.getPath().startsWith(pathPrefix)) {
                found.add(uri);
            }
        }
        return found;
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds or 5 s pass. */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 5000);
    }

    public static void idleUntil(BooleanSupplier condition, long millis) {
        // Ends without failing when time runs out, so the caller's own assertions report what went
        // wrong.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Volley's replies are posted to the paused main looper, so they run only when it is
            // idled here; the short sleep gives the network threads time to finish between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // AssertionError is unchecked, so callers need no throws clause for interruption.
                throw new AssertionError(e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Recorded before the reply is written, so a test that waits on requests sees the request
        // even if the reply fails.
        requests.add(Uri.parse(exchange.getRequestURI().toString()));
        byte[] body;
        if (path.startsWith("/img/")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Encodes a fresh 4 by 4 PNG for every image request; any path under /img/ gets the
            // same picture.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        } else {
            body = (path.equals("/ad") ? adsReply : "{}").getBytes(StandardCharsets.UTF_8);
        }
        // The exact length is sent, so the reply carries no chunked encoding.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
