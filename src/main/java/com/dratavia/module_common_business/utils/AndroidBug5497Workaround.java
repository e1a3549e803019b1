/*
 * Registers a global layout listener on the activity's first content child. On each layout pass it
 * sets that child's height to the bottom edge of the visible window area, or back to MATCH_PARENT.
 * Call assistActivity after setContentView, because the child is looked up only once; when there
 * is no child, nothing is attached.
 */
package com.dratavia.module_common_business.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * In a full-screen (translucent status bar) activity, adjustResize does not shrink the content
 * when the soft keyboard opens. This sizes the content view to the visible part of the window.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent == null ? null : mChildOfContent.getLayoutParams();
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        // An unchanged bottom edge returns early, which also ends the extra layout pass that
        // requestLayout below triggers.
        if (usableHeight == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        // Example: a root of 1920 and a bottom of 1100 give 820, which is above 480, so the height
        // becomes 1100; a bottom of 1800 gives 120, so the height goes back to MATCH_PARENT.
        int keyboardHeight = fullHeight - usableHeight;
        // A difference of more than a quarter of the screen is the keyboard; less is a bar.
        mLayoutParams.height = keyboardHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeight;
    }
}
