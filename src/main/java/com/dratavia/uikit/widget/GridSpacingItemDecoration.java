/*
 * Spreads each row's total spacing over every item's left and right offsets, so all cells lose the
 * same width and every inner gap is exactly spacing wide, while the first row gets no top gap.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratavia.basiclib.utils.DisplayUtil;

/**
 * Equal gaps between the columns and rows of a grid, none at its outer edges.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public GridSpacingItemDecoration(Context context, int spanCount, int spacingDp) {
        this.spanCount = spanCount;
        this.spacing = DisplayUtil.dip2px(context, spacingDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Example: 3 columns and spacing 30 give left/right offsets of 0/20, 10/10 and 20/0;
        // neighbouring offsets add up to 30, and each cell gives up 20 in total.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
