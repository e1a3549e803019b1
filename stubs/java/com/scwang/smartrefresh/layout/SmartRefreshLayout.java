// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.header.TwoLevelHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh layout: holds one content view plus a header (a RefreshHeader child, else one
 * from the default creator) and a footer. Pulling the content down past the header's height and
 * letting go refreshes; pulling it up past the footer's height loads more (when enabled). The
 * spinner stays open until finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mContent;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnMultiPurposeListener mMultiPurposeListener;
    private RefreshState mState = RefreshState.None;
    /** How far the content is moved: > 0 down (header out), < 0 up (footer out). */
    private int mSpinner;
    private int mHeaderHeight = 1;
    private int mFooterHeight = 1;
    private float mDownX;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;
    private boolean mDragDown;
    private long mLastOpenTime;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        // The layout's own srl XML attributes, such as srlEnableLoadMore, are never read here,
        // unlike the library, which sets these options from attrs.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    /** The 1.0 spelling of setEnableLoadMore. */
    @Override
    public RefreshLayout setEnableLoadmore(boolean enabled) {
        return setEnableLoadMore(enabled);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless it was set by hand. */
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mMultiPurposeListener = listener;
        return this;
    }

    /** Ends the refresh at once, but keeps the spinner shown for at least 300 ms in all. */
    public RefreshLayout finishRefresh() {
        return finishRefresh(Math.max(0, 300 - (int) (System.currentTimeMillis() - mLastOpenTime)));
    }

    /** Ends the refresh (or an open second floor) after the delay; a refresh clears "no more data". */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        setNoMoreData(false);
        mHandler.postDelayed(() -> {
            if (mState == RefreshState.Refreshing) {
                setState(RefreshState.RefreshFinish);
                // Only the header's onFinish runs here, unlike the library, which also reports the
                // finish to the multi-purpose listener through onHeaderFinish.
                int wait = mHeader != null ? mHeader.onFinish(this, true) : 0;
                mHandler.postDelayed(() -> animateSpinner(0, RefreshState.None), wait);
            } else if (mState == RefreshState.TwoLevel) {
                animateSpinner(0, RefreshState.None);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        mHandler.postDelayed(() -> {
            if (mState == RefreshState.Loading) {
                setState(RefreshState.LoadFinish);
                // Only the footer's onFinish runs here, unlike the library, which also reports the
                // finish to the multi-purpose listener through onFooterFinish.
                int wait = mFooter != null ? mFooter.onFinish(this, true) : 0;
                mHandler.postDelayed(() -> animateSpinner(0, RefreshState.None), wait);
            }
        }, delayed);
        return this;
    }

    /** Ends loading; pulling up then only shows "no more data" until the next refresh. */
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        setNoMoreData(true);
        return finishLoadMore(0);
    }

    private void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureParts();
    }

    private void ensureParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null && child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else if (mFooter == null && child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null && !(child instanceof RefreshInternal)) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
            addView(mHeader.getView(), 0);
        }
        if (mFooter == null) {
            mFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext());
            addView(mFooter.getView());
            if (mNoMoreData) {
                mFooter.setNoMoreData(true);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPad = getPaddingLeft() + getPaddingRight();
        int vPad = getPaddingTop() + getPaddingBottom();
        int w = 0;
        int h = 0;
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            w = mContent.getMeasuredWidth();
            h = mContent.getMeasuredHeight();
        }
        int width = resolveSize(w + hPad, widthMeasureSpec);
        int height = resolveSize(h + vPad, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - vPad), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mContent) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            }
        }
        int maxTrigger = (int) (100 * getResources().getDisplayMetrics().density);
        mHeaderHeight = triggerHeight(mHeader, maxTrigger);
        mFooterHeight = triggerHeight(mFooter, maxTrigger);
    }

    /** The pull distance that arms a refresh (load): the part's height, at most 100dp. */
    private static int triggerHeight(RefreshInternal part, int max) {
        if (part == null) {
            return max;
        }
        View view = part.getView();
        LayoutParams lp = view.getLayoutParams();
        int h = lp != null && lp.height > 0 ? lp.height : view.getMeasuredHeight();
        return h <= 0 || h > max ? max : h;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int contentBottom = top;
        if (mContent != null) {
            contentBottom = top + mContent.getMeasuredHeight();
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), contentBottom);
        }
        if (mHeader != null) {
            View v = mHeader.getView();
            int hh = v.getMeasuredHeight();
            int headerTop = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind ? top : top - hh;
            v.layout(left, headerTop, right, headerTop + hh);
        }
        if (mFooter != null) {
            View v = mFooter.getView();
            int fh = v.getMeasuredHeight();
            int footerTop = mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind ? contentBottom - fh : contentBottom;
            v.layout(left, footerTop, right, footerTop + fh);
        }
        applySpinner();
    }

    /** A header (footer) that stays behind shows only in the gap the content leaves. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean behindHeader = mHeader != null && child == mHeader.getView() && mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind;
        boolean behindFooter = mFooter != null && child == mFooter.getView() && mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind;
        if (!behindHeader && !behindFooter) {
            return super.drawChild(canvas, child, drawingTime);
        }
        if (behindHeader ? mSpinner <= 0 : mSpinner >= 0) {
            return false;
        }
        canvas.save();
        if (behindHeader) {
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getTop() + mSpinner);
        } else {
            canvas.clipRect(child.getLeft(), child.getBottom() + mSpinner, child.getRight(), child.getBottom());
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    // ---- spinner and states ----

    private void applySpinner() {
        if (mContent != null) {
            mContent.setTranslationY(mSpinner);
        }
        if (mHeader != null) {
            // Only the Translate style moves a part here, and no part is ever resized, unlike the
            // library, whose Scale style stretches the header or footer with the pull.
            mHeader.getView().setTranslationY(mHeader.getSpinnerStyle() == SpinnerStyle.Translate ? mSpinner : 0);
        }
        if (mFooter != null) {
            mFooter.getView().setTranslationY(mFooter.getSpinnerStyle() == SpinnerStyle.Translate ? mSpinner : 0);
        }
        invalidate();
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        applySpinner();
        if (mHeader != null && spinner >= 0) {
            int max = (int) (mHeaderHeight * 2.5f);
            float percent = spinner / (float) mHeaderHeight;
            mHeader.onMoving(dragging, percent, spinner, mHeaderHeight, max);
            if (mMultiPurposeListener != null) {
                mMultiPurposeListener.onHeaderMoving(mHeader, dragging, percent, spinner, mHeaderHeight, max);
            }
        }
        if (mFooter != null && spinner <= 0) {
            // The multi-purpose listener's onFooterMoving is never called here, unlike in the
            // library, which reports footer moves as it does header moves.
            mFooter.onMoving(dragging, -spinner / (float) mFooterHeight, -spinner, mFooterHeight, (int) (mFooterHeight * 2.5f));
        }
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
        if (mMultiPurposeListener != null) {
            mMultiPurposeListener.onStateChanged(this, old, state);
        }
    }

    private void animateSpinner(int target, final RefreshState endState) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> moveSpinner((int) animation.getAnimatedValue(), false));
        if (endState != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setState(endState);
                }
            });
        }
        mAnimator.start();
    }

    private boolean isTwoLevelEnabled() {
        return mHeader instanceof TwoLevelHeader && ((TwoLevelHeader) mHeader).isEnableTwoLevel();
    }

    private void updateDragState() {
        if (mSpinner > 0) {
            // The second floor arms at a fixed 1.9 header heights here, unlike the library, where
            // the TwoLevelHeader's floor rage setting gives that ratio.
            if (isTwoLevelEnabled() && mSpinner >= mHeaderHeight * 1.9f) {
                setState(RefreshState.ReleaseToTwoLevel);
            } else {
                setState(mSpinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else if (mSpinner < 0) {
            setState(!mNoMoreData && -mSpinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            setState(RefreshState.None);
        }
    }

    private void release() {
        switch (mState) {
            case ReleaseToTwoLevel:
                if (((TwoLevelHeader) mHeader).onTwoLevel(this)) {
                    setState(RefreshState.TwoLevel);
                    animateSpinner(getMeasuredHeight(), null);
                } else {
                    animateSpinner(0, RefreshState.None);
                }
                break;
            case ReleaseToRefresh:
                setState(RefreshState.Refreshing);
                mLastOpenTime = System.currentTimeMillis();
                animateSpinner(mHeaderHeight, null);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(this);
                }
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onRefresh(this);
                } else if (mRefreshListener == null) {
                    finishRefresh(3000);
                }
                break;
            case ReleaseToLoad:
                setState(RefreshState.Loading);
                animateSpinner(-mFooterHeight, null);
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore(this);
                }
                if (mMultiPurposeListener != null) {
                    mMultiPurposeListener.onLoadMore(this);
                } else if (mLoadMoreListener == null) {
                    finishLoadMore(2000);
                }
                break;
            default:
                animateSpinner(0, RefreshState.None);
                break;
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                if (mDragging) {
                    float dy = ev.getY() - mDragStartY;
                    moveSpinner(dampen(mDragDown ? Math.max(0, dy) : Math.min(0, dy)), true);
                    updateDragState();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // A drag starts only from the None state with no animation running, unlike the library,
        // which also lets an open header or footer be dragged while it refreshes or loads.
        if (mDragging || Math.abs(dy) <= mTouchSlop || mState != RefreshState.None
                || (mAnimator != null && mAnimator.isRunning())) {
            return;
        }
        boolean down = dy > 0;
        boolean canPull = down ? mEnableRefresh && mHeader != null : mEnableLoadMore && mFooter != null;
        if (canPull && !contentCanScroll(down ? -1 : 1)) {
            mDragging = true;
            mDragDown = down;
            mDragStartY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private int dampen(float dy) {
        float max = 2.5f * (dy > 0 ? mHeaderHeight : mFooterHeight);
        int s = (int) (max * (1 - Math.exp(-Math.abs(dy) / (2 * max))));
        return dy > 0 ? s : -s;
    }

    /**
     * Only canScrollVertically is checked on the views under the touch point. This layout takes
     * part in no nested scrolling, unlike the library, which also works as a nested scrolling
     * parent.
     */
    private boolean contentCanScroll(int direction) {
        return mContent != null && canScroll(mContent, direction,
                mDownX - mContent.getLeft() - mContent.getTranslationX(), mDownY - mContent.getTop() - mContent.getTranslationY());
    }

    /** Whether the view, or a descendant under the touch point, can still scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
