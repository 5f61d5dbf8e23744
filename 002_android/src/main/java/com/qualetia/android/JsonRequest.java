/*
 * Builds a Volley GET whose URL carries the request parameters as query arguments; JSON parsing
 * and delivery come from JsonObjectRequest.
 */
package com.qualetia.android;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET of a URL with the request's parameters as its query. A reply that is a JSON object goes to
 * the listener; anything else reaches the error listener as a ParseError.
 */
class JsonRequest extends JsonObjectRequest {

    JsonRequest(String url, RequestParams params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // buildUrl is static because the URL must exist before the superclass is constructed;
        // casting null to JSONObject picks the constructor overload that takes no body.
        super(Method.GET, buildUrl(url, params), (JSONObject) null, listener, errorListener);
    }

    /**
     * Keeps any query already present in url and appends the parameters through
     * RequestParams.addToBuilder.
     */
    private static String buildUrl(String url, RequestParams params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        params.addToBuilder(builder);
        return builder.build().toString();
    }
}
