/*
 * A view with a fixed height of 60 dp that draws one centred arc. While idle, the arc's length
 * follows the pull; while refreshing, a 270 degree arc spins by redrawing itself every animation
 * frame. State changes from the refresh layout switch between these two modes, and the arc is
 * cleared when the state returns to None.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

/**
 * Pull-to-refresh header: a ring that closes as the list is pulled and spins while refreshing.
 */
class CircleHeader(context: Context) : View(context), RefreshHeader {

    private val heightPx = DisplayUtil.dip2px(context, 60)
    private val radius = DisplayUtil.dip2px(context, 12).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtil.dip2px(context, 2).toFloat()
        color = Color.parseColor("#00764E")
    }
    private val ring = RectF()
    private var sweep = 0f
    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 starts the arc at the top.
     */
    private var start = -90f
    private var refreshing = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), heightPx)
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        if (!refreshing) {
            // Example: pulling to half the header height gives percent 0.5 and a 180 degree arc;
            // past full height the arc stays a closed ring.
            sweep = 360f * Math.min(percent, 1f)
            invalidate()
        }
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        refreshing = newState == RefreshState.Refreshing
        if (newState == RefreshState.None) sweep = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        ring.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        canvas.drawArc(ring, start, if (refreshing) 270f else sweep, false, paint)
        if (refreshing) {
            // Each frame moves the start by 10 degrees and posts another frame, so the spin
            // continues until the state leaves Refreshing.
            start = (start + 10f) % 360f
            postInvalidateOnAnimation()
        }
    }
}
