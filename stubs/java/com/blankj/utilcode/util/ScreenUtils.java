// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Whole screen, system bars included. */
    public static int getScreenWidth() {
        return size(true).x;
    }

    public static int getScreenHeight() {
        return size(true).y;
    }

    /** The part of the screen apps get, system bars left out. */
    public static int getAppScreenWidth() {
        return size(false).x;
    }

    public static int getAppScreenHeight() {
        return size(false).y;
    }

    @SuppressWarnings("deprecation")
    private static Point size(boolean real) {
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        if (real) display.getRealSize(point);
        else display.getSize(point);
        return point;
    }
}
