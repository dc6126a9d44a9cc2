package com.dalmeto.wenyi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
