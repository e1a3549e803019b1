/*
 * Holds the custom permission name string for JPush messages.
 */
package com.dratavia.ideallife;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dratavia.hearttown.permission.JPUSH_MESSAGE";
  }
}
