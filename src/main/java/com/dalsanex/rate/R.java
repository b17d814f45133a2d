package com.dalsanex.rate;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020070;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int marketRatingMessage=0x7f060003;
    }
}
