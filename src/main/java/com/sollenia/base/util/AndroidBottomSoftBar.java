/*
 * Installs a decor-view insets listener that reports the stable bottom inset to the caller on
 * every insets pass.
 */
package com.sollenia.base.util;

import android.app.Activity;
import android.view.View;

/**
 * Tells whether a soft navigation bar takes the bottom of the window, and its height, each time
 * the window insets are applied.
 */
public class AndroidBottomSoftBar {

    public static void isNavigationBarExist(Activity activity, final OnNavigationStateListener listener) {
        if (activity == null || listener == null) return;
        View decor = activity.getWindow().getDecorView();
        // Replaces any insets listener the decor view already had.
        decor.setOnApplyWindowInsetsListener((v, insets) -> {
            // Stable insets count the system bars only, not the keyboard.
            int bottom = insets.getStableInsetBottom();
            listener.onNavigationState(bottom > 0, bottom);
            // Passing the insets on to the view's own handling keeps the usual inset processing.
            return v.onApplyWindowInsets(insets);
        });
        // Triggers a first pass now instead of waiting for the next layout.
        decor.requestApplyInsets();
    }

    public interface OnNavigationStateListener {
        void onNavigationState(boolean isShowing, int navigationHeight);
    }
}
