/*
 * Collects query parameters for one ad-server request, keyed by Urls.Param, and appends them to an
 * android.net.Uri.Builder. A key may live in the single-value map or in the repeatable map, but
 * not both; put and putRepeatable throw AssertionError on a conflict. addToBuilder writes the
 * single values first and then the repeatable sets, skipping null or empty strings.
 */
package com.qualetia.android;

import android.net.Uri;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

class RequestParams {
    private EnumMap<Urls.Param, String> params = new EnumMap<Urls.Param, String>(Urls.Param.class);
    private EnumMap<Urls.Param, Set<String>> repeatedParams = new EnumMap<Urls.Param, Set<String>>(Urls.Param.class);

    void put(Urls.Param key, String value) {
        // Only a clash with the other map throws; calling put twice on one key just replaces the
        // earlier value.
        if (repeatedParams.containsKey(key)) {
            throw new AssertionError(String.format("Request already has key %s as a repeatable parameter.", key));
        }
        params.put(key, value);
    }

    void putRepeatable(Urls.Param key, Set<String> values) {
        if (params.containsKey(key)) {
            throw new AssertionError(String.format("Request already has key %s as a nonrepeatable parameter.", key));

        }
        repeatedParams.put(key, values);
    }

    /**
     * Adds this request's set of parameters to a passed-in Uri builder.
     *
     * @param builder Uri's builder instance to add parameters to.
     */
    void addToBuilder(Uri.Builder builder) {
        for (Map.Entry<Urls.Param, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value != null && !value.isEmpty()) {
                builder.appendQueryParameter(entry.getKey().getName(), entry.getValue());
            }
        }
        for (Map.Entry<Urls.Param, Set<String>> entry : repeatedParams.entrySet()) {
            String key = entry.getKey().getName();
            Set<String> values = entry.getValue();
            // A null or empty set adds nothing; a set {"a","b"} under INTEREST yields
            // interest=a&interest=b.
            if (values == null || values.size() == 0) {
                continue;
            }
            for (String value : values) {
                if (value != null && !value.isEmpty()) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
    }
}
