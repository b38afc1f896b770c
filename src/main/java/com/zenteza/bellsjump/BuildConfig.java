package com.zenteza.bellsjump;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
