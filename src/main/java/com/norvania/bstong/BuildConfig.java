package com.norvania.bstong;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
