package com.dratavia.module_safeguard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dratavia.module_safeguard";
  public static final String LIBRARY_PACKAGE_NAME = "com.dratavia.module_safeguard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtsmart";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String APIURL = "https://api.example/ioc-mobile/";
}
