package com.dratavia.ideallife;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dratavia.hearttown";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtsmart";
  public static final int VERSION_CODE = 213;
  public static final String VERSION_NAME = "2.1.3";
  public static final boolean RUN_AS_APP = true;
  public static final boolean ENABLE_UPDATE = true;
  public static final String SHIT_SCHEME = "L0001";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
  public static final boolean debugMode = false;
  public static final String SIPSERVER = "sip.example";
  public static final String ENVIRONMENT = "UAT";
  public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
