package com.dratavia.module_common_business;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dratavia.module_common_business";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.dratavia.module_common_business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtsmart";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // 域名
  public static final String POINTURL = "https://smart.example";
  public static final String SQUARE = "https://smart.example";
  public static final String APPLICATIONSTOREURL = "https://usergw.example";
  public static final String TERMINAL_ID = "130";
  public static final String SHARESCAN = "https://sharescan.example/";
}
