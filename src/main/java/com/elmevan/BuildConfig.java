package com.elmevan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
