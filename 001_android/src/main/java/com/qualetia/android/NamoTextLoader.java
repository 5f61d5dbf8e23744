package com.qualetia.android;

import android.widget.TextView;

/**
 * Load text into {@link android.widget.TextView}s.
 * <p>
 * To use this class, you must call the following method:
 * <ul>
 * <li>{@link #into(android.widget.TextView)}</li>
 * </ul>
 * <p>
 * To let font sizes change so that text fills the TextView in which it's placed,
 * call {@link #allowChangeFontSize(boolean)} with a {@code true} value.
 * </p>
 */
public interface NamoTextLoader {
    /**
     * Loads the text into the textView.
     *
     * @param textView A TextView to load the text into.
     */
    void into(TextView textView);

    /**
     * Whether font sizes of the text may be changed.
     * <p>
     * By default, {@code allowChangeFontSize} is set to {@code false}.
     * </p>
     *
     * @param allowChangeFontSize Whether to change font sizes when rendering ad text.
     * @return A reference to itself to allow further chaining of methods.
     */
    NamoTextLoader allowChangeFontSize(boolean allowChangeFontSize);
}
