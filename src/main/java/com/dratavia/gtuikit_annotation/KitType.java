/*
 * Tags a type with path strings and a data class; kept in class files, not visible at runtime.
 */
package com.dratavia.gtuikit_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KitType {

  String[] value();

  Class dataType();
}
