/*
 * Tab click handler that updates the indicator first and then switches the activity's page, like
 * PageTitleClickListener but without vibration. The index is fixed when the listener is built.
 */
package com.dratavia.ideallife.activity

import android.view.View

/** Selects the tab at index on the adapter's screen. */
internal class TabClickListener(private val adapter: TabNavigatorAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.mFragmentContainerHelper.handlePageSelected(index)
        adapter.activity.switchPages(index)
    }
}
