/*
 * RecyclerView that asks a listener for more data when a scroll stops with the last item fully
 * visible, and runs a LoadMoreFooter spinner while it loads. isLoading blocks repeat requests
 * until loadComplete runs, and isEnd blocks them until loadComplete(false) clears it. The footer
 * reaches the list either through a BaseFooterAdapter, which wraps it as its row, or by being
 * added to a BaseAdapterWrapper.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dratavia.basiclib.utils.DisplayUtil;

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * Set by each idle check under a linear or grid layout manager: whether the last item was
     * fully visible.
     */
    private boolean isBottom;
    private boolean isScrolling;
    private onLoadMoreListener onLoadMoreListener;
    private float oldX, oldY;
    private boolean isLoading;
    /**
     * Once true, reaching the bottom no longer triggers onLoad until loadComplete(false) is
     * called.
     */
    private boolean isEnd;
    private LoadMoreFooter footer_view;

    public LoadMoreRecyclerView(Context context) {
        // This constructor creates the footer but sets no layout manager.
        super(context);
        footer_view = new LoadMoreFooter(context);
        footer_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 35)));
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutManager mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);
        footer_view = new LoadMoreFooter(context);
        footer_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 35)));
    }

    @Override
    public void onScrollStateChanged(int newState) {
        LayoutManager layoutManager = getLayoutManager();
        // Cleared on every state change; onScrolled sets it again while the list moves.
        isScrolling = false;
        if (newState == SCROLL_STATE_IDLE) {
            // GridLayoutManager is tested first because it extends LinearLayoutManager, whose
            // branch would otherwise match grids too.
            if (layoutManager instanceof GridLayoutManager) {
                //通过LayoutManager找到当前显示的最后的item的position
                int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                //判断是否滚动到底部
                if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    // With 20 data rows plus the footer, itemCount is 21, so a last fully visible
                    // position of 20 counts as the bottom.
                    isBottom = true;
                    if (onLoadMoreListener != null && !isLoading && !isEnd) {
                        isLoading = true;
                        // onLoad runs before loadProcessing, so a listener that calls loadComplete
                        // synchronously, as RefreshWrapper's does, has already cleared isLoading
                        // by the time the spinner starts.
                        onLoadMoreListener.onLoad();
                        footer_view.loadProcessing();
                    }
                } else {
                    isBottom = false;
                }
            } else if (layoutManager instanceof LinearLayoutManager) {
                //通过LayoutManager找到当前显示的最后的item的position
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                //判断是否滚动到底部
                if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    isBottom = true;
                    if (onLoadMoreListener != null && !isLoading && !isEnd) {
                        isLoading = true;
                        onLoadMoreListener.onLoad();
                        footer_view.loadProcessing();
                        // As in the grid branch, the flag stays set until loadComplete is called.
                    }
                } else {
                    isBottom = false;
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        isScrolling = true;
    }

    public void setFooterBackground(int resId) {
        if (footer_view != null) {
            footer_view.setBackgroundResource(resId);
        }
    }

    public LoadMoreFooter getFooter_view() {
        return footer_view;
    }

    public void setOnLoadMoreListener(onLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 加载完成
     */
    public void loadComplete(boolean isEnd) {
        // Clearing isLoading lets the next scroll to the bottom request more; the footer is only
        // told to finish when isEnd is true.
        this.isLoading = false;
        this.isEnd = isEnd;
        if (footer_view != null) {
            if (isEnd) {
                footer_view.loadComplete();
            }
        }
    }

    public void setLoadMoreText(String loadMoreText) {
        if (footer_view != null) {
            footer_view.setLoadMoreText(loadMoreText);
        }
    }

    /**
     * 绑定Adapter
     */
    public void attachAdapter(BaseFooterAdapter baseFooterAdapter) {
        // attachListView gives the adapter this view, whose footer the adapter wraps when it
        // creates rows.
        setAdapter(baseFooterAdapter);
        baseFooterAdapter.attachListView(this);
    }

    /**
     * 绑定Wrapper
     */
    public void attachWrapper(BaseAdapterWrapper baseAdapterWrapper) {
        if (baseAdapterWrapper != null) {
            // A null wrapper is ignored; otherwise the footer is added before the wrapper becomes
            // the adapter.
            baseAdapterWrapper.addFootView(footer_view);
            setAdapter(baseAdapterWrapper);
        }
    }

    public interface onLoadMoreListener {
        void onLoad();
    }
}
