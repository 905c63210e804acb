package com.obbefen.m54;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
