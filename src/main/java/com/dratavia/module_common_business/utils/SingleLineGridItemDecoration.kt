package com.dratavia.module_common_business.utils

import android.content.Context

/**
 * A grid of spanCount columns with the same gap in dp between columns and between rows.
 */
class SingleLineGridItemDecoration(context: Context, spanCount: Int, gap: Int) :
    MultiGapLineGridItemDecoration(context, spanCount, gap, gap)
