package com.talnono.googlenowwallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
