package com.dalsanex.hideitprokey;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
