package com.renrono.friendtracker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
