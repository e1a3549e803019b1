/*
 * Keeps a map of registered page views by position, plus the position to size the pager for.
 * onMeasure gives the pager exactly that page's natural height, and each page selection updates
 * the position and requests a new layout.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * A ViewPager as tall as its current page: pages register their views by position, and
 * resetHeight(position) sizes the pager to that page.
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val pages = HashMap<Int, View>()
    private var current = 0

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                resetHeight(position)
            }
        })
    }

    fun setObjectForPosition(view: View?, position: Int) {
        // A null view is ignored, and registering the same position again replaces the earlier
        // view.
        if (view != null) pages[position] = view
    }

    fun resetHeight(position: Int) {
        current = position
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val page = pages[current]
        if (page == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // An unspecified height lets the page report its full content height, without the pager's
        // own height limiting it.
        page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(page.measuredHeight, MeasureSpec.EXACTLY))
    }
}
