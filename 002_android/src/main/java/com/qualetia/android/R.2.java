package com.qualetia.android;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static int namo_error_placeholder = 0x7f020000;
        public static int namo_placeholder = 0x7f020001;
    }

    public final static class id {
        public static int namo_ad_image = 0x7f040004;
        public static int namo_ad_indicator = 0x7f040005;
        public static int namo_ad_text = 0x7f040001;
        public static int namo_ad_title = 0x7f040000;
        public static int namo_advertiser_icon = 0x7f040003;
        public static int namo_advertiser_name = 0x7f040002;
        public static int namo_icon_frame = 0x7f040006;
    }

    public final static class layout {
        public static int namo_ad_view_sample_1 = 0x7f030005;
        public static int namo_ad_view_sample_2 = 0x7f030006;
        public static int namo_ad_view_sample_3 = 0x7f030007;
        public static int namo_ad_view_sample_4 = 0x7f030008;
        public static int namo_ad_view_sample_5 = 0x7f030009;
        public static int namo_internal_ad_view_sample_1 = 0x7f030000;
        public static int namo_internal_ad_view_sample_2 = 0x7f030001;
        public static int namo_internal_ad_view_sample_3 = 0x7f030002;
        public static int namo_internal_ad_view_sample_4 = 0x7f030003;
        public static int namo_internal_ad_view_sample_5 = 0x7f030004;
    }

    public final static class string {
        public static int namo_version = 0x7f050000;
    }
}
