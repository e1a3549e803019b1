/*
 * Converts between dp, sp and pixels using the display metrics of the given context, rounding to
 * the nearest pixel, and can rescale an activity's metrics to a 360 dp design width.
 */
package com.dratavia.basiclib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/** dp, sp and px conversions and the screen size. */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 is 27.5, which
        // gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, int dpValue) {
        return dip2px(context, (float) dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        return px2dip(context, (float) pxValue);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Scales the activity's density so that the design width of 360 dp fills the screen. */
    public static void setCustomDensity(Activity activity, Application application) {
        if (activity == null || application == null) {
            return;
        }
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // A 1080 px wide screen gives density 3.0 and densityDpi 480. The font-scale ratio of the
        // application's metrics is kept, so a ratio of 1.15 gives scaledDensity 3.45.
        float density = appMetrics.widthPixels / 360f;
        float scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        // Only the activity's metrics change; the application's metrics stay as they are.
        activityMetrics.density = density;
        activityMetrics.scaledDensity = scaledDensity;
        activityMetrics.densityDpi = (int) (160 * density);
    }
}
