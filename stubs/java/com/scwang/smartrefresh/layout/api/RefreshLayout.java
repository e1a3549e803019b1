// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** What listeners and headers get to drive the layout they belong to. */
public interface RefreshLayout {
    ViewGroup getLayout();

    RefreshLayout setEnableLoadmore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);
}
