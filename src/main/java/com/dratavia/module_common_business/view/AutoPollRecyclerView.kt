/*
 * A runnable that reposts itself scrolls the list by two pixels every 16 ms while running is true.
 * start and stop set the flag and clear any queued post; detaching from and reattaching to the
 * window pause and resume the loop without touching the flag. The list takes every touch itself,
 * and a down and up within the touch slop count as a tap.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * A list that scrolls by itself, a few pixels a frame, once started; a tap anywhere on it is
 * reported as one auto click instead of reaching the items.
 */
class AutoPollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface OnAutoClickListener {
        fun onAutoClick()
    }

    private var listener: OnAutoClickListener? = null
    private var running = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    private val poll = object : Runnable {
        override fun run() {
            if (!running) return
            // Both axes are passed, but RecyclerView only scrolls the axis its layout manager
            // supports, at about 125 px a second.
            scrollBy(STEP_PX, STEP_PX)
            postDelayed(this, FRAME_MS)
        }
    }

    fun setOnAutoClickListener(listener: OnAutoClickListener?) {
        this.listener = listener
    }

    fun start() {
        // Clearing any queued poll first stops repeated start calls from doubling the speed.
        stop()
        running = true
        postDelayed(poll, FRAME_MS)
    }

    fun stop() {
        running = false
        removeCallbacks(poll)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = true

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_UP ->
                if (Math.abs(e.x - downX) < touchSlop && Math.abs(e.y - downY) < touchSlop) listener?.onAutoClick()
        }
        // Consuming the event without calling super also turns off dragging the list with a
        // finger.
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(poll)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (running) postDelayed(poll, FRAME_MS)
    }

    private companion object {
        const val STEP_PX = 2
        const val FRAME_MS = 16L
    }
}
