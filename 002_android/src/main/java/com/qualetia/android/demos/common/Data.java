/*
 * Loads the demos' sample data by opening a raw resource as UTF-8 text and letting Gson parse it
 * into the type the TypeToken names.
 */
package com.qualetia.android.demos.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the demos' sample data from raw JSON resources.
 */
public class Data {

    /**
     * Parses the raw resource into the type that the token names.
     */
    public static <T> T fromJson(Context context, int rawResId, TypeToken<T> typeToken) {
        // try-with-resources closes the reader, and with it the resource stream, on success and on
        // failure.
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(rawResId), StandardCharsets.UTF_8)) {
            // The TypeToken keeps generic arguments, such as List<BlogLovinItem>, that a plain
            // Class cannot carry.
            return new Gson().fromJson(reader, typeToken.getType());
        } catch (IOException e) {
            // I/O failures become unchecked, so callers need no try block; Gson's own parse
            // exceptions are unchecked and pass through unchanged.
            throw new RuntimeException("Could not read raw resource " + rawResId, e);
        }
    }

}
