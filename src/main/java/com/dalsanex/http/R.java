package com.dalsanex.http;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f020070;
    }
    public static final class layout {
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
}
