package com.zalnetia.weile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
