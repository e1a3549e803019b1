// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    PullUpToLoad,
    ReleaseToRefresh,
    ReleaseToLoad,
    ReleaseToTwoLevel,
    Refreshing,
    Loading,
    TwoLevel,
    RefreshFinish,
    LoadFinish
}
