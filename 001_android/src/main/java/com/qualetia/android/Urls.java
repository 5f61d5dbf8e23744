/*
 * Holds the base addresses of the ad server and the image server, plus an enum that maps each
 * request parameter to the string it is sent under.
 */
package com.qualetia.android;

/**
 * Parameter wire names are the strings below, not the constant names; some differ.
 */
final class Urls {
    final static String AD_SERVER_URL = "https://r.adserver.example/ad";
    final static String IMAGE_SERVER_URL = "http://i.adserver.example";
    
    /**
     * The private constructor keeps this holder of static constants from being instantiated.
     */
    private Urls() {
    }

    /**
     * Each constant carries its wire name fixed at construction, so callers build queries from
     * Param values rather than typing strings.
     */
    enum Param {
        APP_ID("app_id"), 
        ANDROID_ID("android_id"), 
        IOS_IFA_TRACK("ios_ifa_track"), 
        TEST_MODE("test_mode"), 
        AD_UNIT_ID("ad_unit_id"), 
        MARKET_APP_ID("market_app_id"), 
        APP_VERSION("app_version"), 
        USER_INFO("user_info"),
        SEQUENCE("sequence"),
        CONNECTION_TYPE("connection_type"), 
        SCREEN_WIDTH("screen_width"), 
        SCREEN_HEIGHT("screen_height"), 
        SDK_VERSION("sdk_version"),
        LOCAL_TIME("local_time"),
        TIME_SINCE_APP_OPENED("time_since_app_opened"),
        VIEW_ID("view_id"),
        VIEW_SEQUENCE("view_id_sequence"),
        TIME_SINCE_VIEW_OPENED("time_since_view_opened"),
        CARRIER("carrier"),
        FORMAT_TYPE("format_type"),
        CONTINUATION_TOKEN("continuation_token"),
        GENDER("gender"),
        EDUCATION("education"),
        RELATION_STATUS("relationship_status"),
        AGE("age"),
        SEARCH_TERMS("search_terms"),
        BIRTHDAY("birthday"),
        INTEREST("interest"),
        KEYWORD("keyword"),
        VIDEO_VIEW_LENGTH("video_view_secs"),
        VIDEO_TOTAL_LENGTH("video_length_secs"),
        BATMAN("batman"),
        DEBUG_CAMPAIGN_ID("debug_campaign_id"),
        LAYOUT_TEXT_INFO("layout_text_info");
        
        private final String paramName;
        
        Param(String paramName) {
            this.paramName = paramName;
        }

        /**
         * Use this wire string, not the enum's built-in name(), which returns the constant's
         * identifier, for example RELATION_STATUS instead of relationship_status.
         */
        String getName() {
            return this.paramName;
        }

    }
}
