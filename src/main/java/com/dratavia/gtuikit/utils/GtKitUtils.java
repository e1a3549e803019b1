package com.dratavia.gtuikit.utils;

public class GtKitUtils {

  private static final String GTKITMAPP = "GtkitMapping";
  private static final String DIVIDER = "_";
  private static final String DOT = ".";
  private static final String GTKIT_OUTPUT_PKG = "com.dratavia.gtuikit";

  // 生成对应主体的映射类全名
  public static String generateClassPath(String host) {
    // For host "home" this yields "com.dratavia.gtuikit.GtkitMapping_home", the name GtKit loads
    // by reflection.
    return GTKIT_OUTPUT_PKG + DOT + GTKITMAPP + DIVIDER + host;
  }
}
