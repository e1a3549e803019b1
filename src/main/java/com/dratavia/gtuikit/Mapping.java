/*
 * Pairs the binder class that GtKit instantiates with the data class it returns for one registered
 * path.
 */
package com.dratavia.gtuikit;

public class Mapping {

  private Class binderClazz;

  private Class dataClazz;

  public Mapping(Class binderClazz, Class dataClazz) {
    this.binderClazz = binderClazz;
    this.dataClazz = dataClazz;
  }

  public Class getBinderClazz() {
    return binderClazz;
  }

  public Class getDataClazz() {
    return dataClazz;
  }
}
