package com.qualetia.android.demos;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
