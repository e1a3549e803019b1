/*
 * Click handler for one title of PageTitleNavigatorAdapter. It reaches the screen through the
 * adapter's activity and selects the index it was built with. That index is fixed at creation, so
 * titles must be rebuilt when the tab list changes.
 */
package com.dratavia.ideallife.activity

import android.view.View
import com.blankj.utilcode.util.VibrateUtils

/**
 * 页面切换
 */
internal class PageTitleClickListener(
    private val loadData: PageTitleNavigatorAdapter,
    private val index: Int
) : View.OnClickListener {

    /**
     * The tab indicator is updated before the page switches, and a 25 ms vibration gives haptic
     * feedback for each tab tap.
     */
    override fun onClick(v: View?) {

        loadData.activity.mFragmentContainerHelper.handlePageSelected(index)

        loadData.activity.switchPages(index)
        VibrateUtils.vibrate(25L)
    }
}
