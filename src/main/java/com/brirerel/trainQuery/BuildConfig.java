package com.brirerel.trainQuery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
