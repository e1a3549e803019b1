/*
 * Sets each cell's offsets from its adapter position alone, so it assumes every item takes exactly
 * one span.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/**
 * Gaps of a vertical grid: columnGap dp between the columns (none at the outer edges, shared
 * evenly so all cells keep one width) and rowGap dp between the rows.
 */
open class MultiGapLineGridItemDecoration(context: Context, private val spanCount: Int, columnGap: Int, rowGap: Int) : RecyclerView.ItemDecoration() {

    private val columnGapPx = DisplayUtil.dip2px(context, columnGap)
    private val rowGapPx = DisplayUtil.dip2px(context, rowGap)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        // Example: spanCount 3 and a gap of 30 px give left/right offsets of 0/20, 10/10 and 20/0.
        // Each neighbouring pair adds up to 30, and every cell loses 20.
        outRect.left = column * columnGapPx / spanCount
        outRect.right = columnGapPx - (column + 1) * columnGapPx / spanCount
        outRect.top = if (position >= spanCount) rowGapPx else 0
    }
}
