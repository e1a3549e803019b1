// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows (or clears) the "no more data" look; returns whether the footer handled it. */
    boolean setNoMoreData(boolean noMoreData);
}
