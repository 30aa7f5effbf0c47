package com.fenmevel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
