// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.OnTwoLevelListener;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Header with a "second floor": it stays behind the content, which slides off it; pulled far
 * enough (with two-level enabled) and let go, it opens fully until finishTwoLevel(). A refresh
 * header among its children gets the usual calls.
 */
public class TwoLevelHeader extends FrameLayout implements RefreshHeader {

    private boolean mEnableTwoLevel = true;
    private OnTwoLevelListener mTwoLevelListener;

    public TwoLevelHeader(Context context) {
        this(context, null);
    }

    public TwoLevelHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLevelHeader setEnableTwoLevel(boolean enabled) {
        mEnableTwoLevel = enabled;
        return this;
    }

    /** Read by SmartRefreshLayout while the header is pulled. */
    public boolean isEnableTwoLevel() {
        return mEnableTwoLevel;
    }

    public TwoLevelHeader setOnTwoLevelListener(OnTwoLevelListener listener) {
        mTwoLevelListener = listener;
        return this;
    }

    /** Asked by SmartRefreshLayout on release past the second-floor line: whether to open it. */
    public boolean onTwoLevel(RefreshLayout layout) {
        return mTwoLevelListener == null || mTwoLevelListener.onTwoLevel(layout);
    }

    /** Closes the open second floor. */
    public void finishTwoLevel() {
        // Only a direct RefreshLayout parent is reached; it gets finishRefresh(0), and nothing is
        // returned. The library's finishTwoLevel instead closes the floor through the layout's
        // kernel with its own animation and returns the header.
        if (getParent() instanceof RefreshLayout) {
            ((RefreshLayout) getParent()).finishRefresh(0);
        }
    }

    private RefreshHeader inner() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                return (RefreshHeader) child;
            }
        }
        return null;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedBehind;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        RefreshHeader inner = inner();
        if (inner != null) {
            inner.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        RefreshHeader inner = inner();
        if (inner != null) {
            inner.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        RefreshHeader inner = inner();
        return inner != null ? inner.onFinish(refreshLayout, success) : 0;
    }
}
