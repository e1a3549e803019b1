/*
 * Holds shared string keys and values: credential and header names, member role names, a
 * search-history key, a prefix for a bundled web page, and two mutable static strings.
 */
package com.dratavia.module_common_business.config;

public class CommonConfig {


    /**
     * Not final, so it is shared state that any code can reassign at run time; it starts as an
     * empty string.
     */
    public static String CHOSEN_CITY_NAME = "";

    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String IS_FIRSTSTART = "is_first_start";
    public static final String SEARCH_HISTORY = "search_history";
    public static final String AUTHORIZATION = "Authorization";
    public static final String KINSFOLK = "KINSFOLK";
    public static final String OWNER = "OWNER";
    public static final String TOWNID = "Shop-townId";
    public static final String User = ".user";

    public static final String TENANT = "TENANT";
    public static final String FILE_PREFIX = "file:///android_asset/main/index.html#";
    public static String WECHAT_AUTH_CODE = "";

    public static final String USERINFO = "userInfo";

}
