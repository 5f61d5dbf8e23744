/*
 * Process-wide mutable switches, all true until some code changes them.
 */
package com.qualetia.android.demos.common;

public class Flags {

    public static boolean showExpandText = true;
    public static boolean showImageLinks = true;
    public static boolean showAdLabels = true;

}
