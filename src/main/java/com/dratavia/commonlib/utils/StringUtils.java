/*
 * Blank-text checks: empty trims before testing length, so "  " counts as empty and notEmpty is
 * always its exact negation.
 */
package com.dratavia.commonlib.utils;

public class StringUtils {

    /** True for null, "" and blank text. */
    public static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }
}
