/*
 * Implemented by per-host classes; GtKit creates one and calls map() to register.
 */
package com.dratavia.gtuikit;

public interface IGtUikit {


  /**
   * 完成注册
   */
  void map();
}
