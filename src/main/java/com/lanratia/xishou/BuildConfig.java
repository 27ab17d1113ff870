package com.lanratia.xishou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
