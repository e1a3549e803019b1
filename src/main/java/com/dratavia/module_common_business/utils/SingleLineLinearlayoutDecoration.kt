/*
 * Puts the gap above every item after the first.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/**
 * A gap in dp between the items of a vertical list (none above the first).
 */
class SingleLineLinearlayoutDecoration(context: Context, gap: Int) : RecyclerView.ItemDecoration() {

    private val gapPx = DisplayUtil.dip2px(context, gap)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A position of -1, which RecyclerView reports for a view that has no adapter position,
        // also gets no gap.
        outRect.top = if (parent.getChildAdapterPosition(view) > 0) gapPx else 0
    }
}
