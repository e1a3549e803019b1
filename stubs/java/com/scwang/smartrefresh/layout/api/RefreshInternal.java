// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** Common part of headers and footers: the layout calls these as the spinner moves and the state changes. */
public interface RefreshInternal {
    /** The view placed in the layout; by default the implementing view itself. */
    default View getView() {
        return (View) this;
    }

    default SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    /** offset: how far the header (footer) is pulled out, height: its trigger height. */
    default void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    default void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    /** Called when the refresh (load) ends; returns how many ms to keep showing before retracting. */
    default int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
