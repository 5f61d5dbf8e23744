/*
 * Builds and sends all ad server traffic through a Volley request queue: ad requests, impression
 * and click tracking pings, and sized image loads into ImageViews. Every outgoing request carries
 * the same common parameters, such as app and device ids, the advertising id, sequence counters,
 * timing and test mode, taken from fields set at construction or through the setters. Ad requests
 * made before the advertising id lookup finishes are held in readyQueue. setReady pushes them to
 * the Volley queue once AdInfoLoader completes, or the client is ready at once when Google Play
 * Services is absent. An application id must be set and the client made active before anything is
 * sent: otherwise requestAds fails through its error listener and tracking calls return silently.
 */
package com.qualetia.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles communication with the Namo back-end servers.
 */
class BackendClient {
    private final String marketAppId;
    private final String marketAppVersion;
    private final String deviceId;
    private final String userInfo;
    private final String sdkVersion;
    private final String carrier;
    private final RequestQueue requestQueue;
    private final ImageLoader volleyImageLoader;
    /**
     * Maps each ImageView to its still-pending image request, so a later fetch for the same view
     * can skip or cancel it; weak keys let discarded views drop out of the map.
     */
    private final WeakHashMap<ImageView, ImageLoader.ImageContainer> imageRequestContainers;
    private final boolean isEmulator;
    /**
     * Taken at construction; TIME_SINCE_APP_OPENED is measured from here, so a request sent 2500
     * ms later reports 2.5.
     */
    private final long startTimeMillis;
    private final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy'-'MM'-'dd");
    private final Context appContext;

    /**
     * Can be replaced at runtime through setDebugPref, which restores this same literal when given
     * null.
     */
    private String adServerUrl = "https://r.adserver.example/ad";
    /**
     * Prefix tested by isImageServerUrl to decide whether ImageLoaderImpl rewrites an image URL
     * with the view's dimensions.
     */
    private String imageServerUrl = "http://i.adserver.example";

    private String applicationId;
    /**
     * Incremented once per request of any kind in appendCommonParams, across all views.
     */
    private int sequenceNum;
    /**
     * Set by logLayoutInfo and attached only to the next tracking request, then cleared, so each
     * snapshot is sent at most once.
     */
    private JSONObject layoutTextInfo;
    /**
     * The view the last request belonged to; replaced whenever a request arrives with a different
     * view id.
     */
    private ViewInfo currentViewInfo;
    /**
     * Compared with the status returned by the reflective Google Play Services check.
     */
    private static final int GOOGLE_PLAY_SUCCESS_CODE = 0;
    /**
     * False until the advertising id lookup finishes; while false, ad requests wait in readyQueue
     * instead of the Volley queue.
     */
    private boolean isReady = false;
    private AdvertisingInfo advertisingInfo;
    /**
     * Ad requests built before isReady became true, drained in insertion order by setReady.
     */
    private List<JsonRequest> readyQueue;

    private boolean isActive;
    /**
     * Zero means no debug campaign; any other value adds debug params to ad requests and debug
     * info to every parsed ad.
     */
    private long debugCampaignId;
    private HashSet<String> testDeviceIds;
    /**
     * Consulted only when isEmulator is true; on real devices test mode depends on testDeviceIds
     * instead.
     */
    private boolean isEmulatorInTestMode;

    BackendClient(Context context) {
        appContext = context;
        startTimeMillis = System.currentTimeMillis();
        readyQueue = new ArrayList<JsonRequest>(2);

        // The Volley queue is created already started; setActive later stops or restarts it.
        requestQueue = Volley.newRequestQueue(context);
        final ImageLoader.ImageCache imageCache = new BitmapMemCache();
        volleyImageLoader = new ImageLoader(requestQueue, imageCache);
        imageRequestContainers = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Starts with ANDROID_ID as the advertising id and tracking not limited, so requests sent
        // before or without the Play Services lookup still carry an id.
        advertisingInfo = new AdvertisingInfo(false, deviceId);
        // With Play Services present, the advertising id is fetched off the main thread and
        // isReady stays false until AdInfoLoader.onPostExecute; without it, the client is ready at
        // once.
        if (isGooglePlayServicesAvailable(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
                // executor, so the thread pool is named explicitly here.
                new AdInfoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AdInfoLoader().execute();
            }
        } else {
            LogHelper.d("Google Play Services not available.");
            isReady = true;
        }

        // Check if it's an emulator; there is a separate setting for test mode on an emulator.
        isEmulator = "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT) || "sdk_x86".equals(Build.PRODUCT);
        testDeviceIds = new HashSet<String>();

        // Display a different message for emulators vs. real devices to hint that Test Mode is available.
        if (isEmulator) {
            LogHelper.i("The Namo SDK was initialized. It appears you are running in an emulator.");
        } else {
            LogHelper.i("The Namo SDK was initialized. Use Namo.setTestDevices(true, \"%s\"); to enable Test Mode.", deviceId);
        }

        marketAppId = context.getPackageName();
        // Empty string when the package can't be read.
        marketAppVersion = getMarketAppVersion(context, marketAppId);
        sdkVersion = context.getResources().getString(R.string.namo_version);
        sequenceNum = 0;
        // Always empty; sent as USER_INFO with every request.
        userInfo = "";

        carrier = getCarrier(context);
    }

    /**
     * Reads this package's versionName from the PackageManager; a NameNotFoundException is logged
     * and yields an empty string.
     */
    private String getMarketAppVersion(Context context, String marketAppId) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(marketAppId, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.w("Unable to read package version");
        }

        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return "";
        }
    }

    void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Per-view state: the view id, when that view's first request was made, and a counter advanced
     * for each request sent under that view.
     */
    private class ViewInfo {
        final long id;
        final long startTimeMillis;
        int sequenceNum;

        ViewInfo(long id, long startTimeMillis) {
            this.id = id;
            this.startTimeMillis = startTimeMillis;
            sequenceNum = 0;
        }
    }

    /**
     * The network operator name is read once at construction and sent with every ad request.
     */
    private String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Switches both the flag checked before sending and the Volley queue itself; while the queue
     * is stopped, requests added to it wait until it is started again.
     */
    void setActive(boolean active) {
        isActive = active;
        if (active) {
            requestQueue.start();
        }
        else {
            requestQueue.stop();
        }
    }

    /**
     * Reports active only once the advertising info lookup has also completed.
     */
    boolean getActive() {
        return isActive && isReady;
    }

    /**
     * Impressions and clicks both go through logInteraction; only the tracking URL differs.
     */
    void logImpression(AdDataImpl data, long viewId) {
        logInteraction(data.getImpressionTrackingUrl(), viewId);
    }

    void logClick(AdDataImpl data, long viewId) {
        logInteraction(data.getClickTrackingUrl(), viewId);
    }

    /**
     * Builds a JSON snapshot of a TextView's formatting for one ad field. It replaces any earlier
     * unsent snapshot and rides on the next impression or click ping. If a JSONException is
     * thrown, the partly filled object is still stored.
     */
    void logLayoutInfo(String fieldType, String adId, int maxEms, TextView textView) {
        JSONObject infoJson = new JSONObject();

        try {
            infoJson.put("field_type", fieldType);
            infoJson.put("ad_id", adId);
            infoJson.put("em_count", maxEms);
            FormatSerializer.appendTextViewProps(infoJson, textView);
        } catch (JSONException e) {
            LogHelper.w("Unable to send text view formatting information to the server.");
        }

        layoutTextInfo = infoJson;
    }

    /**
     * Drops the ping silently when no application id is set or the client is inactive. Tracking
     * pings bypass readyQueue and go straight to the Volley queue, so one sent before the lookup
     * finishes carries the ANDROID_ID fallback.
     */
    private void logInteraction(final String trackingUrl, long viewId) {
        if (applicationId == null || !isActive) {
            return;
        }

        final RequestParams urlParams = new RequestParams();
        appendCommonParams(urlParams, viewId);
        // Attaches any pending layout snapshot and clears it.
        appendLayoutInfoParams(urlParams);

        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogHelper.d("Logged an impression");
            }
        };

        // Failures are only logged by defaultErrorListener; no caller is told.
        JsonRequest jsonRequest = new JsonRequest(trackingUrl, urlParams, responseListener, defaultErrorListener);
        requestQueue.add(jsonRequest);
    }

    /**
     * Builds an ad request and returns it so the caller can hold or cancel it. It returns null
     * after reporting through the error listeners when the client has no application id or is
     * inactive. minAdPosition is the lowest position the server may assign to the first ad of this
     * response.
     */
    JsonRequest requestAds(String formatType,
                           NamoTargeting targeting,
                           long viewId,
                           String adUnitId,
                           String continuationToken,
                           final int minAdPosition,
                           final Response.Listener<AdResponse> listener,
                           final Response.ErrorListener errorListener) {

        // Created on the calling thread, so error callbacks are posted back to that thread's
        // Looper, which must exist.
        final Handler handler = new Handler();
        // Every error is logged first, then forwarded to the caller's listener if one was given.
        final Response.ErrorListener wrappedErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        defaultErrorListener.onErrorResponse(error);
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                });
            }
        };


        if (applicationId == null) {
            LogHelper.w("The Namo SDK does not have a valid application. " +
                    "Did you forget to call Namo.initialize in your onCreate() method.");
            // Even this immediate failure reaches the caller asynchronously, through the handler.
            wrappedErrorListener.onErrorResponse(new VolleyError("Missing application ID"));
            return null;
        }

        if (!isActive) {
            LogHelper.w("The Namo SDK is currently deactivated. If you intentionally set it to inactive and wish to get rid of this log message, you can check Namo.isActive before " +
                    " requesting ads.");
            wrappedErrorListener.onErrorResponse(new VolleyError("Deactivated SDK"));
            return null;
        }

        final RequestParams urlParams = new RequestParams();
        appendCommonParams(urlParams, viewId);
        appendRequestParams(urlParams, formatType, continuationToken, adUnitId);
        // Targeting is optional; without it, no demographic params are sent.
        if (targeting != null) {
            appendTargetingParams(urlParams, targeting);
        }

        // Turns the raw JSON into an AdResponse. A ParseError goes only to the caller's error
        // listener, without the default log, and is not posted through the handler.
        final Response.Listener<JSONObject> wrappedListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                AdResponse adResponse;
                try {
                    adResponse = adResponseFromJson(jsonObject, minAdPosition);
                } catch (ParseError e) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(e);
                    }
                    return;
                }

                listener.onResponse(adResponse);
            }
        };

        JsonRequest jsonRequest = new JsonRequest(adServerUrl, urlParams, wrappedListener, wrappedErrorListener);

        // Until the advertising lookup finishes, the request is parked in readyQueue; its
        // parameters are already fixed at this point.
        if (!isReady) {
            readyQueue.add(jsonRequest);
        } else {
            requestQueue.add(jsonRequest);
        }

        return jsonRequest;
    }

    /**
     * Moves parked requests into the Volley queue in the order they were made, then sets the flag.
     * It is called from AdInfoLoader.onPostExecute on the main thread.
     */
    private void setReady(boolean ready) {
        if (ready) {
            for (JsonRequest req : readyQueue) {
                requestQueue.add(req);
            }
            readyQueue.clear();
        }

        isReady = ready;
    }

    /**
     * Loads imageUrl into imageView through Volley's ImageLoader and the in-memory bitmap cache.
     * It shows placeholderId until the bitmap arrives and errorId on failure; an empty URL leaves
     * the placeholder and sends nothing.
     */
    void fetchSizedImage(String imageUrl, ImageView imageView, int placeholderId, int errorId) {
        // If a request was already made for a different size bitmap, cancel that request
        // so it doesn't overwrite the one we are now making. If it was a request for the same image, do
        // nothing.
        ImageLoader.ImageContainer currentRequest = imageRequestContainers.get(imageView);
        String currentRequestUrl = (currentRequest == null ? null : currentRequest.getRequestUrl());
        if (currentRequestUrl != null) {
            if (currentRequestUrl.equals(imageUrl)) {
                // The same URL is already pending, so the running request will fill the view and
                // nothing is reset.
                return;
            } else {
                currentRequest.cancelRequest();
                imageRequestContainers.remove(imageView);
            }
        }

        // The placeholder is set before the request, so a cached bitmap delivered synchronously by
        // get() replaces it.
        imageView.setImageResource(placeholderId);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // A weak reference, so a pending request does not keep a discarded view alive.
        final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
        ImageLoader.ImageContainer request = volleyImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                ImageView imageView = imageViewRef.get();
                if (imageView == null) {
                    return;
                }
                // Not cached yet: the placeholder stays until the bitmap arrives.
                if (imageContainer.getBitmap() == null) {
                    return;
                }
                imageRequestContainers.remove(imageView);

                // A bitmap delivered synchronously from the cache is set directly; one that
                // arrives later fades in over the placeholder.
                if(isImmediate){
                    imageView.setImageBitmap(imageContainer.getBitmap());
                }else{
                    CrossFadeDrawable.setBitmap(imageView, imageContainer.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ImageView imageView = imageViewRef.get();
                if (imageView == null) {
                    return;
                }
                imageRequestContainers.remove(imageView);
                imageView.setImageResource(errorId);
            }
        });
        // A cached bitmap was already set during get(): only a request still in flight is kept.
        if (request.getBitmap() == null) {
            imageRequestContainers.put(imageView, request);
        }
    }

    /**
     * Expects ads and positioning.positions arrays of equal length, with positions strictly
     * increasing and the first at least minAdPosition; otherwise it throws ParseError. A missing
     * continuation_token becomes an empty string. Example: with minAdPosition 3, positions [3,5,9]
     * pass as the bound moves to 4, then 6; [3,3] fails on the second entry.
     */
    private AdResponse adResponseFromJson(JSONObject json, int minAdPosition) throws ParseError {
        try {
            JSONArray adsJson = json.getJSONArray("ads");
            JSONObject positioningJson = json.getJSONObject("positioning");
            JSONArray positionsJson = positioningJson.getJSONArray("positions");
            String continuationToken = positioningJson.optString("continuation_token", "");

            int numAds = adsJson.length();
            if (numAds != positionsJson.length()) {
                throw new ParseError(new Exception("Ad position mismatch with number of ads"));
            }
            AdDataImpl[] ads = new AdDataImpl[numAds];
            int[] positions = new int[numAds];

            for (int i = 0; i < numAds; i++) {
                int pos = positionsJson.getInt(i);
                if (pos < minAdPosition) {
                    throw new ParseError(new Exception("Ad positions not in sequential order"));
                }

                JSONObject adJson = adsJson.getJSONObject(i);
                ads[i] = adFromJson(adJson);
                positions[i] = pos;
                minAdPosition = pos + 1;  // The next minimum ad position
            }

            AdResponse.Positioning positioning = new AdResponse.Positioning(positions, continuationToken);
            return new AdResponse(ads, positioning);
        } catch (JSONException e) {
            // Missing keys or wrong types surface as a ParseError wrapping the JSONException.
            throw new ParseError(e);
        }
    }

    /**
     * Missing string fields become empty strings through optString rather than failing the parse.
     */
    private AdDataImpl adFromJson(JSONObject json) {
        AdDataImpl.Builder builder = new AdDataImpl.Builder(this);

        // Add the important stuff for the AD Object
        final String adId = json.optString("ad_id");
        builder.setId(adId).setAdvertiserName(json.optString("advertiser_name"))
                .setAdvertiserLogoUrl(json.optString("advertiser_logo"))
                .setShortText(json.optString("ad_short_text"))
                .setMediumText(json.optString("ad_medium_text"))
                .setLongText(json.optString("ad_long_text"))
                .setImageUrl(json.optString("ad_image"))
                .setImageMetadata(json.optString("ad_image_metadata"))
                .setClickTrackingUrl(json.optString("click_url"))
                .setClickTargetUrl(json.optString("click_target"))
                .setImpressionTrackingUrl(json.optString("impression_url"));

        // Add debug info if we have a campaign id that we're running against.
        if (debugCampaignId != 0) {
            builder.putDebugInfo("Ad ID", adId);
            builder.putDebugInfo("Campaign ID", Long.toString(debugCampaignId));
            builder.putDebugInfo("App Key", applicationId);
            builder.putDebugInfo("Device ID", deviceId);
            builder.putDebugInfo("Test Mode", Boolean.toString(isInTestMode()));
            builder.putDebugInfo("SDK Version", sdkVersion);
        }

        // Make sure we don't pass an invalid value for actionType to the enum
        String actionType = json.optString("action_type");
        builder.setActionType(Enums.valueIfPresent(NamoActionType.class, actionType));

        return builder.create();
    }

    /**
     * Emulators use the single flag from setTestDevices; a real device is in test mode only if its
     * ANDROID_ID was listed there, not its advertising id.
     */
    private boolean isInTestMode() {
        if (isEmulator) {
            return isEmulatorInTestMode;
        } else {
            return testDeviceIds.contains(deviceId);
        }
    }

    /**
     * Adds the parameters shared by ad and tracking requests and advances two counters: the global
     * sequence and the current view's sequence. A new view id resets the view; for example,
     * requests for views 7, 7 and 8 get global sequence 0, 1, 2 and view sequence 0, 1, 0.
     */
    private void appendCommonParams(RequestParams urlParams, long viewId) {
        long now = System.currentTimeMillis();
        if (currentViewInfo == null || currentViewInfo.id != viewId) {
            // Start a new view
            currentViewInfo = new ViewInfo(viewId, now);
        }

        urlParams.put(Urls.Param.APP_ID, applicationId);
        urlParams.put(Urls.Param.ANDROID_ID, advertisingInfo.advertisingId);
        urlParams.put(Urls.Param.IOS_IFA_TRACK,advertisingInfo.isTrackingLimited ? "0" : "1"); // 0 for Limit tracking, 1 for no limit
        urlParams.put(Urls.Param.TEST_MODE, isInTestMode() ? "1" : "0");
        urlParams.put(Urls.Param.MARKET_APP_ID, marketAppId);
        urlParams.put(Urls.Param.APP_VERSION, marketAppVersion);
        urlParams.put(Urls.Param.USER_INFO, userInfo);
        urlParams.put(Urls.Param.SEQUENCE, Long.toString(sequenceNum++));

        urlParams.put(Urls.Param.CONNECTION_TYPE, Connectivity.getConnectionType(appContext).toUrlString());
        urlParams.put(Urls.Param.SDK_VERSION, sdkVersion);
        urlParams.put(Urls.Param.LOCAL_TIME, dateTimeFormatter.format(new Date(now)));
        // Milliseconds divided by 1000.0 give fractional seconds; for example, 1500 ms becomes
        // 1.5.
        urlParams.put(Urls.Param.TIME_SINCE_APP_OPENED, Double.toString((now - startTimeMillis) / 1000.0));

        urlParams.put(Urls.Param.VIEW_ID, Long.toString(currentViewInfo.id));
        urlParams.put(Urls.Param.VIEW_SEQUENCE, Integer.toString(currentViewInfo.sequenceNum++));
        urlParams.put(Urls.Param.TIME_SINCE_VIEW_OPENED, Double.toString((now - currentViewInfo.startTimeMillis) / 1000.0));
    }

    private void appendLayoutInfoParams(RequestParams urlParams) {
        if (layoutTextInfo != null) {
            urlParams.put(Urls.Param.LAYOUT_TEXT_INFO, layoutTextInfo.toString());
            layoutTextInfo = null;
        }
    }

    /**
     * Adds per-request ad values. The ad unit id is sent only when non-empty, the screen size is
     * read fresh on each call, and the debug params appear only when a debug campaign id is set.
     */
    private void appendRequestParams(RequestParams urlParams, String formatType, String continuationToken, String adUnitId) {
        Point screenSize = Screen.getScreenSize(appContext);

        if (!TextUtils.isEmpty(adUnitId)) {
            urlParams.put(Urls.Param.AD_UNIT_ID, adUnitId);
        }
        urlParams.put(Urls.Param.CONTINUATION_TOKEN, continuationToken);
        urlParams.put(Urls.Param.FORMAT_TYPE, formatType);
        urlParams.put(Urls.Param.CARRIER, carrier);
        urlParams.put(Urls.Param.SCREEN_WIDTH, Integer.toString(screenSize.x));
        urlParams.put(Urls.Param.SCREEN_HEIGHT, Integer.toString(screenSize.y));

        if (debugCampaignId != 0) {
            urlParams.put(Urls.Param.BATMAN, "1");
            urlParams.put(Urls.Param.DEBUG_CAMPAIGN_ID, Long.toString(debugCampaignId));
        }
    }

    /**
     * Age -1 and NO_BIRTHDAY mean unset and are left out, while gender, education, relationship
     * status and search terms are always sent. Interests go as repeated params, and keywords only
     * when the set is non-empty.
     */
    private void appendTargetingParams(RequestParams urlParams, NamoTargeting targeting) {
        urlParams.put(Urls.Param.GENDER, targeting.getGender().toString());
        urlParams.put(Urls.Param.EDUCATION, targeting.getEducation().toString());
        urlParams.put(Urls.Param.RELATION_STATUS, targeting.getRelationshipStatus().toString());

        if (targeting.getAge() != -1) {
            urlParams.put(Urls.Param.AGE, Integer.toString(targeting.getAge()));
        }

        urlParams.put(Urls.Param.SEARCH_TERMS, targeting.getSearchTerms());

        if (targeting.getBirthDay() != NamoTargeting.NO_BIRTHDAY) {
            // The birthday is sent as a date only, in the form yyyy-MM-dd.
            urlParams.put(Urls.Param.BIRTHDAY, dateFormatter.format(targeting.getBirthDay()));
        }

        urlParams.putRepeatable(Urls.Param.INTEREST, targeting.getInterests());

        Set<String> keywords = targeting.getKeywords();
        if (!keywords.isEmpty()) {
            urlParams.putRepeatable(Urls.Param.KEYWORD, keywords);
        }
    }

    /**
     * Logs every network failure. It is used alone for tracking pings and before the caller's
     * listener for ad requests.
     */
    private final Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogHelper.e("Network error on request" + volleyError);
        }
    };

    /**
     * Replaces the whole test device set on each call; with no ids, the set becomes empty.
     */
    void setTestDevices(boolean testInEmulator, String... testDeviceIds) {
        this.testDeviceIds.clear();
        Collections.addAll(this.testDeviceIds, testDeviceIds);
        isEmulatorInTestMode = testInEmulator;
    }

    /**
     * Only three keys are recognised. A null URL restores the built-in default, and a debug
     * campaign id that is empty or not all digits resets it to zero. Every key, recognised or not,
     * is logged.
     */
    void setDebugPref(String key, String value) {
        if ("ad_server_url".equals(key)) {
            adServerUrl = (value != null ? value : "https://r.adserver.example/ad");
        } else if ("image_server_url".equals(key)) {
            imageServerUrl = value != null ? value : "http://i.adserver.example";
        } else if ("debug_campaign_id".equals(key)) {
            debugCampaignId = 0;
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                debugCampaignId = Long.parseLong(value);
            }
        }
        LogHelper.w("Debug Preference '%s' set to: %s", key, value);
    }

    /**
     * Returns null for any key other than the two server URLs, including debug_campaign_id.
     */
    String getDebugPref(String key) {
        if ("ad_server_url".equals(key)) {
            return adServerUrl;
        } else if ("image_server_url".equals(key)) {
            return imageServerUrl;
        }
        return null;
    }

    /**
     * A prefix match against the current image server URL; a null URL never matches.
     */
    boolean isImageServerUrl(String url) {
        return url != null && url.startsWith(imageServerUrl);
    }

    /**
     * Uses reflection to determine if the Google Play Services check returns success.
     */
    private boolean isGooglePlayServicesAvailable(Context context) {
        try {
            final String PlayServicesUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";
            Class<?> clazz = Class.forName(PlayServicesUtilClassName);
            Method method = clazz.getMethod("isGooglePlayServicesAvailable", Context.class);
            Object status = method.invoke(null, context);
            if (status == null) {
                LogHelper.d("Could not get Google Play Services");
                return false;
            }
            int statusCode = (Integer) status;
            return statusCode == GOOGLE_PLAY_SUCCESS_CODE;
        } catch (Exception e) {
            LogHelper.d("Could not get Google Play Services", e);
        }
        return false;
    }

    /**
     * Uses reflection to get the android advertising id
     */
    private class AdInfoLoader extends AsyncTask<Void, Void, BackendClient.AdvertisingInfo> {

        @Override
        protected AdvertisingInfo doInBackground(Void... params) {
            return fetchAdvertisingInfo(appContext);
        }

        @Override
        protected void onPostExecute(AdvertisingInfo info) {
            // On failure, the ANDROID_ID fallback set in the constructor stays in place.
            if (info != null) {
                advertisingInfo = info;
            }
            setReady(true);
        }

        /**
         * Reflectively call to AdvertisingIdClient. Returns null if the call fails.
         */
        public AdvertisingInfo fetchAdvertisingInfo(Context context) {
            final String AdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

            AdvertisingInfo info = null;
            try {
                Class<?> clazz = Class.forName(AdClientClassName);
                Method method = clazz.getMethod("getAdvertisingIdInfo", Context.class);
                Object adInfo = method.invoke(null, context);

                boolean limitAdTrackingEnabled = reflectedIsLimitAdTrackingEnabled(adInfo, false);
                String advertisingId = reflectedGetAdvertisingId(adInfo, null);
                // A null id from getId also yields null, leaving the fallback in use.
                if (advertisingId != null) {
                    info = new AdvertisingInfo(limitAdTrackingEnabled, advertisingId);
                }
            } catch (Exception e) {
                LogHelper.d("Could not fetch Android Advertising ID", e);
                info = null;
            }

            return info;
        }

        private String reflectedGetAdvertisingId(Object adInfo, String defaultId) throws Exception {
            Method method = adInfo.getClass().getMethod("getId");
            return (String) method.invoke(adInfo);
        }

        /**
         * A null Boolean falls back to defaultLat.
         */
        private boolean reflectedIsLimitAdTrackingEnabled(Object adInfo, boolean defaultLat) throws Exception {
            Method method = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            Boolean result = (Boolean) method.invoke(adInfo);
            return result != null ? result : defaultLat;
        }
    }

    /**
     * The advertising id together with the limit-ad-tracking flag.
     */
    private static class AdvertisingInfo {
        public final boolean isTrackingLimited;
        public final String advertisingId;

        AdvertisingInfo(boolean isTrackingLimited, String advertisingId) {
            this.isTrackingLimited = isTrackingLimited;
            this.advertisingId = advertisingId;
        }
    }
}
