/*
 * Works out the row and column from the adapter position, filling each column top to bottom, and
 * uses the adapter's item count to find the last column.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/**
 * Gaps of a horizontal grid of spanCount rows: rowGap dp between the rows, columnGap dp between
 * the columns and edgeGap dp before the first and after the last column.
 */
class MultiHorizontalCellGapLineGridItemDecoration(context: Context, private val spanCount: Int, rowGap: Int, columnGap: Int, edgeGap: Int) : RecyclerView.ItemDecoration() {

    private val rowGapPx = DisplayUtil.dip2px(context, rowGap)
    private val columnGapPx = DisplayUtil.dip2px(context, columnGap)
    private val edgeGapPx = DisplayUtil.dip2px(context, edgeGap)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val count = parent.adapter?.itemCount ?: 0
        val row = position % spanCount
        val column = position / spanCount
        // Example: spanCount 2 and 5 items give a last column of 4 / 2 = 2, so position 4 (row 0,
        // column 2) gets the trailing edge gap.
        val lastColumn = (count - 1) / spanCount
        outRect.top = row * rowGapPx / spanCount
        outRect.bottom = rowGapPx - (row + 1) * rowGapPx / spanCount
        // Every column after the first carries the column gap on its left only, so no two gaps
        // stack up.
        outRect.left = if (column == 0) edgeGapPx else columnGapPx
        outRect.right = if (column == lastColumn) edgeGapPx else 0
    }
}
