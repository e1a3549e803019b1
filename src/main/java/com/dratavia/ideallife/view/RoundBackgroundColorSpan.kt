/*
 * Replaces its text run with a rounded colored box. getSize reserves the text width plus padding
 * on both sides, and draw paints the box and then the text inside it.
 */
package com.dratavia.ideallife.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/** Draws its text on a rounded rectangle of bgColor, in textColor. */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {

    /**
     * Padding is a quarter of the text size, so text 100 wide at size 40 reserves 100 + 2 * 10 =
     * 120; fm is left untouched, so line height doesn't change.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text, start, end) + 2 * pad(paint)).toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The paint's color is saved here and restored at the end, so text drawn after this span
        // keeps its own color.
        val color = paint.color
        val width = paint.measureText(text, start, end) + 2 * pad(paint)
        paint.color = bgColor
        // The box spans ascent to descent around the baseline y, with a corner radius equal to the
        // padding.
        canvas.drawRoundRect(RectF(x, y + paint.ascent(), x + width, y + paint.descent()), pad(paint), pad(paint), paint)
        paint.color = textColor
        canvas.drawText(text ?: "", start, end, x + pad(paint), y.toFloat(), paint)
        paint.color = color
    }

    private fun pad(paint: Paint) = paint.textSize / 4
}
