package com.lanravel.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
