/*
 * Talks to the ad server through a single Volley request queue. requestAds posts a parameter set
 * and turns the JSON reply into AdDataImpl objects, logImpression and logClick send tracking hits,
 * and requestImage fetches bitmaps for ImageLoader. Every ad and tracking request first passes
 * through appendCommonParams, which adds device, app and timing data and advances two counters:
 * one for the whole client and one for the current view. Ad and tracking requests are dropped
 * until setApplicationId has supplied a non-null id and setActive(true) has been called. The debug
 * prefs swap the ad and image server base URLs.
 */
package com.qualetia.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BackendClient {
    private final Context appContext;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    /**
     * Wall-clock time at construction; TIME_SINCE_APP_OPENED is measured from here.
     */
    private final long startTimeMillis;
    /**
     * deviceIdSha1 is the SHA-1 of deviceId as uppercase hex. Both values fill click-target
     * placeholders, and deviceId is also sent with every ad and tracking request.
     */
    private final String deviceId, deviceIdSha1;
    private final String marketAppId;
    private final String marketAppVersion;
    private final String sdkVersion;
    private final String userInfo;
    private final String carrier;

    private final SimpleDateFormat dateTimeFormatter =
            new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy'-'MM'-'dd");

    /**
     * Null until setApplicationId is called; while it is null, requestAds and logInteraction send
     * nothing.
     */
    private String applicationId;
    private String adServerUrl = "https://r.ads.example/ad";
    private String imageServerUrl = "http://i.ads.example";

    /**
     * The view that the last request came from. It is replaced whenever a request arrives for a
     * different view id, which restarts that view's sequence number and timer.
     */
    private ViewInfo currentViewInfo;
    /**
     * Client-wide counter that is sent and then incremented on each ad or tracking request; it is
     * never reset.
     */
    private int sequenceNum;

    /**
     * False until setActive(true), so ad and tracking requests are dropped even though
     * Volley.newRequestQueue returns a queue that is already started.
     */
    private boolean isActive;

    private class ViewInfo {
        final long id;
        final long startTimeMillis;
        int sequenceNum;

        public ViewInfo(long id, long startTimeMillis) {
            this.id = id;
            this.startTimeMillis = startTimeMillis;
            this.sequenceNum = 0;
        }
    }

    BackendClient(Context appContext) {
        this.appContext = appContext;

        this.startTimeMillis = System.currentTimeMillis();
        this.deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceIdSha1 = sha1(deviceId);
        // getAppId returns this field itself, which is still null here, so the id is only set
        // later by setApplicationId.
        this.applicationId = getAppId(appContext);
        this.marketAppId = appContext.getPackageName();
        this.marketAppVersion = getMarketAppVersion(appContext, marketAppId);
        this.sdkVersion = appContext.getResources().getString(R.string.namo_version);
        this.sequenceNum = 0;
        this.userInfo = "";
        this.carrier = getCarrier(appContext);
        this.imageLoader = new ImageLoader(this);
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    Context getAppContext() {
        return appContext;
    }

    /**
     * Looks up this app's own package and returns its versionName, or an empty string when the
     * package is not found.
     */
    private String getMarketAppVersion(Context context, String marketAppId) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(marketAppId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w("Unable to read package version");
        }
        if (info != null) {
            return info.versionName;
        }
        return "";
    }

    String getAppId(Context context) {
        return this.applicationId;
    }

    void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    private String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Also starts or stops the Volley queue. requestImage does not check this flag, so image
     * requests are still added to the queue while the client is inactive.
     */
    void setActive(boolean active) {
        this.isActive = active;
        if (active) {
            this.requestQueue.start();
        }
        else {
            this.requestQueue.stop();
        }
    }

    boolean getActive() {
        return this.isActive;
    }

    void logImpression(AdDataImpl adData, long viewId) {
        logInteraction(adData.getImpressionTrackingUrl(), viewId);
    }

    void logClick(AdDataImpl adData, long viewId) {
        logInteraction(adData.getClickTrackingUrl(), viewId);
    }

    /**
     * Sends only the common parameters, to the tracking URL the caller chose. A reply is only
     * logged, and a failure goes to the shared errorListener.
     */
    private void logInteraction(String actionUrl, long viewId) {
        if (this.applicationId == null || !this.isActive) { return; }

        RequestParams params = new RequestParams();
        appendCommonParams(params, viewId);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogHelper.d("Logged an impression");
            }
        };

        JsonRequest request = new JsonRequest(actionUrl, params, listener, errorListener);
        this.requestQueue.add(request);
    }

    /**
     * Returns without any callback when no application id is set or the client is inactive. On
     * success, listener receives one AdDataImpl per element of the reply's ads array, in order. If
     * the array or any element cannot be read, the whole batch is dropped and listener is not
     * called.
     */
    void requestAds(
            int numAds, String formatType, NamoTargeting targeting,
            long viewId, final Response.Listener<List<AdDataImpl>> listener) {

        if (this.applicationId == null) {
            LogHelper.w("The Namo SDK does not have a valid application. " +
                    "Did you forget to call Namo.initialize in your onCreate() method.");
            return;
        }
        if (!this.isActive) {
            LogHelper.w("The Namo SDK is currently deactivated. If you intentionally set" +
                    " it to inactive and wish to get rid of this log message, you can check " +
                    "Namo.isActive before  requesting ads.");
            return;
        }

        RequestParams params = new RequestParams();
        appendCommonParams(params, viewId);
        appendRequestParams(params, formatType, numAds);
        // Targeting is optional; with null, no gender, age, birthday, interest or keyword
        // parameters are sent.
        if (targeting != null) {
            appendTargetingParams(params, targeting);
        }

        Response.Listener<JSONObject> adListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = response.getJSONArray("ads");
                }
                catch (JSONException e) {
                    errorListener.onErrorResponse(new ParseError(e));
                    return;
                }
                List<AdDataImpl> results = new ArrayList<AdDataImpl>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = null;
                    try {
                        json = jsonArray.getJSONObject(i);
                    } catch (JSONException je) {
                        errorListener.onErrorResponse(new ParseError(je));
                        return;
                    }
                    // An element that lacks some keys still becomes an ad, with those fields left
                    // null.
                    AdDataImpl ad = adFromJson(json);
                    results.add(ad);
                }
                listener.onResponse(results);
            }
        };

        JsonRequest request = new JsonRequest(this.adServerUrl, params, adListener, errorListener);
        this.requestQueue.add(request);
    }

    private AdDataImpl adFromJson(JSONObject json) {
        String adId = valueIfPresent(json, "ad_id");
        String requestId = valueIfPresent(json, "request_id");

        AdDataImpl.Builder builder = new AdDataImpl.Builder(this.imageLoader);

        // Substitute the {{placeholders}} of the click target that are known here.
        String targetUrl = valueIfPresent(json, "click_target");
        if (targetUrl != null) {
            // Keys sit at even indexes with their values right after them. Empty values remove the
            // placeholder from the URL, and a null value such as a missing request_id is also
            // replaced with an empty string. For example, a target ending in
            // ?ad={{ad_id}}&c={{campaign_id}} with ad_id 42 becomes ?ad=42&c=.
            String[] pairs = {
                    "publisher_id", this.applicationId,
                    "app_id", this.applicationId,
                    "ref_id", requestId,
                    "campaign_id", "",
                    "adgroup_id", "",
                    "ad_id", adId,
                    "android_id", this.deviceId,
                    "android_device_id_sha1", this.deviceIdSha1,
                    "mac_address_sha1", "",
                    "ios_ifa", "",
                    "ios_ifa_not_limited", "",
            };

            String updatedTarget = replaceHandleBars(targetUrl, pairs);
            builder.setClickTargetUrl(updatedTarget);
        }

        builder.setId(valueIfPresent(json, "ad_id"))
                .setAdvertiserName(valueIfPresent(json, "advertiser_name"))
                .setAdvertiserLogoUrl(valueIfPresent(json, "advertiser_logo"))
                .setTitle(valueIfPresent(json, "ad_title"))
                .setText(valueIfPresent(json, "ad_text"))
                .setImageUrl(valueIfPresent(json, "ad_image"))
                .setImageMetadata(valueIfPresent(json, "ad_image_metadata"))
                .setClickTrackingUrl(valueIfPresent(json, "click_url"))
                .setImpressionTrackingUrl(valueIfPresent(json, "impression_url"));

        String actionType = valueIfPresent(json, "action_type");
        builder.setActionType(Enums.valueIfPresent(NamoActionType.class, actionType));

        return builder.create();
    }

    /**
     * SHA-1 gives 20 bytes, so the format is %040X: exactly two uppercase hex digits per byte.
     * BigInteger(1, ...) reads the bytes as a positive number, and the zero padding keeps any
     * leading zero bytes. Returns null if the platform has no SHA-1.
     */
    private String sha1(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        digest.reset();
        byte[] data = digest.digest(s.getBytes());
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data));
    }

    private static String replaceHandleBars(String template, String[] pairs) {
        // An odd trailing entry in pairs has no partner and is skipped by the integer division.
        int length = pairs.length / 2;
        // Every occurrence of a placeholder is filled in, not only the first.
        String result = template;
        for (int i = 0; i < length; i++) {
            String key = pairs[i * 2];
            String value = pairs[i * 2 + 1];
            result = result.replace("{{" + key + "}}", value != null ? value : "");
        }
        return result;
    }

    /**
     * org.json's getString throws when the key is absent, which is turned into null here; a
     * non-string value comes back in its string form.
     */
    private static String valueIfPresent(JSONObject json, String key) {
        try {
            return json.getString(key);
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Changes state on every call: the client-wide sequence and the current view's sequence are
     * both sent and then incremented. For example, requests for views 5, 5 and then 7 send
     * sequences 0, 1 and 2 and view sequences 0, 1 and 0, and the view timer restarts at view 7.
     */
    private void appendCommonParams(RequestParams params, long viewId) {
        long currentTimeMillis = System.currentTimeMillis();

        if (this.currentViewInfo == null || this.currentViewInfo.id != viewId) {
            this.currentViewInfo = new ViewInfo(viewId, currentTimeMillis);
        }

        params.put(Urls.Param.APP_ID, this.applicationId);
        params.put(Urls.Param.ANDROID_ID, this.deviceId);
        params.put(Urls.Param.MARKET_APP_ID, this.marketAppId);
        params.put(Urls.Param.APP_VERSION, this.marketAppVersion);
        params.put(Urls.Param.USER_INFO, this.userInfo);
        params.put(Urls.Param.SEQUENCE, Long.toString(this.sequenceNum++));
        params.put(Urls.Param.CONNECTION_TYPE,
                Connectivity.getConnectionType(this.appContext).toUrlString());
        params.put(Urls.Param.SDK_VERSION, this.sdkVersion);
        params.put(Urls.Param.LOCAL_TIME,
                this.dateTimeFormatter.format(new Date(currentTimeMillis)));

        // Elapsed times are sent as seconds with a fraction, so 2500 ms becomes 2.5.
        params.put(Urls.Param.TIME_SINCE_APP_OPENED,
                Double.toString((currentTimeMillis - this.startTimeMillis) / 1000.0));
        params.put(Urls.Param.VIEW_ID, Long.toString(this.currentViewInfo.id));
        params.put(Urls.Param.VIEW_SEQUENCE, Integer.toString(this.currentViewInfo.sequenceNum++));
        params.put(Urls.Param.TIME_SINCE_VIEW_OPENED,
                Double.toString((currentTimeMillis - this.currentViewInfo.startTimeMillis) / 1000.0));
    }

    private void appendRequestParams(RequestParams params, String formatType, int numAds) {
        Point screenSize = Screen.getScreenSize(this.appContext);

        params.put(Urls.Param.NUM_ADS, Integer.toString(numAds));
        params.put(Urls.Param.FORMAT_TYPE, formatType);
        params.put(Urls.Param.CARRIER, this.carrier);
        params.put(Urls.Param.SCREEN_WIDTH, Integer.toString(screenSize.x));
        params.put(Urls.Param.SCREEN_HEIGHT, Integer.toString(screenSize.y));
    }

    /**
     * An age of -1 and NO_BIRTHDAY mark unset values and are left out. Keywords are skipped when
     * the set is empty, while interests are always passed to putRepeatable.
     */
    private void appendTargetingParams(RequestParams params, NamoTargeting targeting) {
        params.put(Urls.Param.GENDER, targeting.getGender().toString());
        params.put(Urls.Param.EDUCATION, targeting.getEducation().toString());
        params.put(Urls.Param.RELATION_STATUS, targeting.getRelationshipStatus().toString());

        if (targeting.getAge() != -1) {
            params.put(Urls.Param.AGE, Integer.toString(targeting.getAge()));
        }

        params.put(Urls.Param.SEARCH_TERMS, targeting.getSearchTerms());

        if (targeting.getBirthDay() != NamoTargeting.NO_BIRTHDAY) {
            params.put(Urls.Param.BIRTHDAY, dateFormatter.format(targeting.getBirthDay()));
        }
        params.putRepeatable(Urls.Param.INTEREST, targeting.getInterests());

        Set<String> keywords = targeting.getKeywords();
        if (!keywords.isEmpty()) {
            params.putRepeatable(Urls.Param.KEYWORD, keywords);
        }
    }

    /**
     * Volley treats a max width and height of 0 as no limit, so the bitmap is decoded at full size
     * in ARGB_8888. A failure is first logged by the shared listener and then passed to the
     * caller's listener. The request is returned so the caller can cancel it.
     */
    ImageRequest requestImage(String url,
            final Response.Listener<Bitmap> listener, final Response.ErrorListener imageErrorListener) {
        ImageRequest request = new ImageRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                        imageErrorListener.onErrorResponse(error);
                    }
                });
        requestQueue.add(request);
        return request;
    }

    /**
     * Shared by every request. It only logs; of the callers, only an image request's is told of a
     * failure.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogHelper.e("Network error on request" + error);
        }
    };

    /**
     * Only the two server URL keys are recognised and any other key is ignored; a null value
     * restores that URL's default.
     */
    void setDebugPref(String key, String value) {
        if ("ad_server_url".equals(key)) {
            adServerUrl = value != null ? value : "https://r.ads.example/ad";
        }
        else if ("image_server_url".equals(key)) {
            imageServerUrl = value != null ? value : "http://i.ads.example";
        }
    }

    /**
     * Returns null for any key other than the two server URL keys.
     */
    String getDebugPref(String key) {
        if ("ad_server_url".equals(key)) {
            return adServerUrl;
        }
        else if ("image_server_url".equals(key)) {
            return imageServerUrl;
        }
        return null;
    }

    /**
     * A plain prefix test against the current image server base. ImageLoader rewrites only the
     * URLs that pass it.
     */
    boolean isImageServerUrl(String url) {
        return url.startsWith(imageServerUrl);
    }
}
