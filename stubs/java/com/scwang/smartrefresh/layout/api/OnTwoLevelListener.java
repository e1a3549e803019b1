// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.api;

public interface OnTwoLevelListener {
    /** Asked when the user lets go past the second-floor line; true opens the second floor. */
    boolean onTwoLevel(RefreshLayout refreshLayout);
}
