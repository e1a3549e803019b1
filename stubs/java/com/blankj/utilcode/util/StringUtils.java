// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
