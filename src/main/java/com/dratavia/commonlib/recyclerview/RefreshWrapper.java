/*
 * Connects a RefreshLayout's pull-to-refresh and a LoadMoreRecyclerView's load-more to one
 * OnEasyLoadListener, and both constructors wire the listeners at once. A refresh resets the
 * list's end and loading flags, then calls onRefresh. A load-more calls onLoadMore synchronously
 * and passes its result to loadComplete.
 */
package com.dratavia.commonlib.recyclerview;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class RefreshWrapper {

    private RefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mLoadMoreRecyclerView;
    private boolean isInitial = false;
    private OnEasyLoadListener mOnEasyLoadListener;

    public RefreshWrapper(RefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
        executeRefresh();
    }

    public RefreshWrapper(RefreshLayout refreshLayout, LoadMoreRecyclerView loadMoreRecyclerView) {
        mRefreshLayout = refreshLayout;
        mLoadMoreRecyclerView = loadMoreRecyclerView;
        executeRefresh();
    }

    public void setOnEasyLoadListener(OnEasyLoadListener onEasyLoadListener) {
        mOnEasyLoadListener = onEasyLoadListener;
    }

    private void executeRefresh() {
        if (mRefreshLayout != null) {
            // The layout's own load-more is turned off, since loading more is driven by the
            // recycler view's scroll check.
            mRefreshLayout.setEnableLoadmore(false);
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Finishes the refresh animation after a 1000 ms delay.
                    mRefreshLayout.finishRefresh(1000);
                    if (mLoadMoreRecyclerView != null) {
                        // Passing false clears isEnd, so loading more works again after a refresh.
                        mLoadMoreRecyclerView.loadComplete(false);
                    }
                    // 刷新回调
                    if (mOnEasyLoadListener != null) {
                        mOnEasyLoadListener.onRefresh();
                    }
                }
            });
        }

        if (mLoadMoreRecyclerView != null) {
            mLoadMoreRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.onLoadMoreListener() {
                @Override
                public void onLoad() {
                    // With no listener set, loadComplete is not called here, and the list keeps
                    // isLoading set until loadComplete runs elsewhere.
                    if (mOnEasyLoadListener != null) {
                        // 加载更多及加载完成
                        boolean isEnd = mOnEasyLoadListener.onLoadMore();
                        // 是否加载结束
                        mLoadMoreRecyclerView.loadComplete(isEnd);
                    }
                }
            });
        }
    }

    public void loadComplete(boolean isEnd) {
        if (mLoadMoreRecyclerView != null) {
            mLoadMoreRecyclerView.loadComplete(isEnd);
        }
    }

    public interface OnEasyLoadListener {
        void onRefresh();
        boolean onLoadMore();
    }
}
