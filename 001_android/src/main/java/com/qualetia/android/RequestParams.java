/*
 * Collects query parameters for a request and appends them to a Uri.Builder. Each key is either
 * single-valued or repeatable, never both. Empty values are dropped, and a repeatable key adds one
 * query parameter per nonempty value.
 */
package com.qualetia.android;

import android.net.Uri;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

class RequestParams {
    /**
     * EnumMap iterates in Urls.Param declaration order, so parameters are appended in that order,
     * not in insertion order.
     */
    private final EnumMap<Urls.Param, String> params;
    private final EnumMap<Urls.Param, Set<String>> repeatedParams;

    RequestParams() {
        params = new EnumMap<>(Urls.Param.class);
        repeatedParams = new EnumMap<>(Urls.Param.class);
    }

    void put(Urls.Param key, String value) {
        // Fails if the key is already repeatable. Calling put twice with the same key just
        // overwrites the value.
        Preconditions.checkArgument(!repeatedParams.containsKey(key),
                "Request already has key %s as a repeatable parameter.", key);

        params.put(key, value);
    }

    void putRepeatable(Urls.Param key, Set<String> values) {
        Preconditions.checkArgument(!params.containsKey(key),
                "Request already has key %s as a non-repeatable parameter.", key);

        repeatedParams.put(key, values);
    }

    void addToBuilder(Uri.Builder builder) {
        // Handle non-repeating params first, skipping any empty values
        for (Map.Entry<Urls.Param, String> entry:params.entrySet()) {
            String paramValue = entry.getValue();
            // Null or empty values are skipped, so no bare "key=" pair is emitted.
            if (TextUtils.isEmpty(paramValue)) {
                continue;
            }

            builder.appendQueryParameter(
                    entry.getKey().getName(), entry.getValue());
        }

        for (Map.Entry<Urls.Param, Set<String>> entry:repeatedParams.entrySet()) {
            String key = entry.getKey().getName();
            Set<String> values = entry.getValue();
            // A null or empty set appends nothing. For example, {"a", "", "b"} appends key=a and
            // key=b, in the set's iteration order.
            if (values == null || values.size() == 0) {
                continue;
            }

            for (String value:values) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                builder.appendQueryParameter(key, value);
            }
        }
    }
}
