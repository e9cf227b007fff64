package com.github.brasaza.unitysysfont;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
