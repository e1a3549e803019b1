// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
