/*
 * A MagicIndicator tab title that changes color and fake-bold weight only when a tab becomes
 * selected or deselected.
 */
package com.dratavia.module_common_business.view

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class ListTabIndicatorTitleView constructor(context: Context): SimplePagerTitleView(context) {
    // 文字大小
    var mNormalTextSize = 20
    var mSelectedTextSize = 20


    /**
     * Left empty, so a swipe in progress changes nothing until the selection settles.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {

    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {

    }

    override fun onSelected(index: Int, totalCount: Int) {

        setTextColor(mSelectedColor)
        // Fake bold thickens the glyphs through the paint without changing the typeface, and
        // invalidate redraws with it.
        paint.isFakeBoldText = true
        invalidate()
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
        paint.isFakeBoldText = false
        invalidate()
    }

}
