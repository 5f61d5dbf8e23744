/*
 * Holds the base URLs of the ad server and the image server, plus the Param enum that pairs each
 * request parameter with the name used in the query string. RequestParams keys its maps by Param
 * and calls getName when it builds the URI. Renaming a constant changes nothing on the wire, but
 * editing its string changes what the server receives.
 */
package com.qualetia.android;

/**
 * Utility class representing URLs and parameter names valid for our interactions with the Namo ad server.
 */
final class Urls {

    enum Param {
        APP_ID("app_id"),
        ANDROID_ID("android_id"),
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
        /**
         * Here, and for the two video constants below, the wire name differs from the constant
         * name, such as view_id_sequence and names ending in _secs.
         */
        VIEW_SEQUENCE("view_id_sequence"),
        TIME_SINCE_VIEW_OPENED("time_since_view_opened"),
        CARRIER("carrier"),
        NUM_ADS("num_ads"),
        FORMAT_TYPE("format_type"),
        GENDER("gender"),
        EDUCATION("education"),
        RELATION_STATUS("relationship_status"),
        AGE("age"),
        SEARCH_TERMS("search_terms"),
        BIRTHDAY("birthday"),
        INTEREST("interest"),
        KEYWORD("keyword"),
        VIDEO_VIEW_LENGTH("video_view_secs"),
        VIDEO_TOTAL_LENGTH("video_length_secs");

        private final String paramName;

        private Param(String paramName) {
            this.paramName = paramName;
        }

        String getName() {
            return paramName;
        }
    }

    static final String AD_SERVER_URL = "https://r.qualetia.com/ad";
    static final String IMAGE_SERVER_URL = "https://i.qualetia.com";

    private Urls() {
    } // Prevent instantiation of this class.
}
