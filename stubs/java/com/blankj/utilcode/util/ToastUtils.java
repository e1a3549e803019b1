// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {

    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;
    private static Toast sToast;

    private ToastUtils() {
    }

    /** Applies to the toasts shown after it. */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void showShort(CharSequence text) {
        show(text == null ? "null" : text, null);
    }

    public static void showShort(String format, Object... args) {
        show(format == null ? "null" : args == null || args.length == 0 ? format : String.format(format, args), null);
    }

    public static View showCustomShort(int layoutId) {
        View view = LayoutInflater.from(Utils.getApp()).inflate(layoutId, null);
        show(null, view);
        return view;
    }

    @SuppressWarnings("deprecation")
    private static void show(final CharSequence text, final View view) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) sToast.cancel();
                if (view != null) {
                    sToast = new Toast(Utils.getApp());
                    sToast.setView(view);
                    sToast.setDuration(Toast.LENGTH_SHORT);
                } else {
                    sToast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
                }
                if (sGravity != -1) sToast.setGravity(sGravity, sXOffset, sYOffset);
                sToast.show();
            }
        });
    }
}
