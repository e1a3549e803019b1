package com.dratavia.uikit.feature.callbacks;

import android.graphics.Canvas;

/**
 * Callback for onDraw
 * @see View#draw(Canvas)
 * @see View#onDraw(Canvas)
 * @see View#dispatchDraw(Canvas)
 */
public interface ICanvasCallback {
    /**
     * Do something after View.draw(Canvas);
     * @see View#draw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void afterDraw(Canvas canvas);

    /**
     * Do something before View.draw(Canvas);
     * @see View#draw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void beforeDraw(Canvas canvas);

    /**
     * Do something before View.onDraw(Canvas);
     * @see View#onDraw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void beforeOnDraw(Canvas canvas);

    /**
     * Do something after View.onDraw(Canvas);
     * @see View#onDraw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void afterOnDraw(Canvas canvas);

    /**
     * Do something before View.dispatchDraw(Canvas);
     * @see View#dispatchDraw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void beforeDispatchDraw(Canvas canvas);

    /**
     * Do something after View.dispatchDraw(Canvas);
     * @see View#dispatchDraw(Canvas)
     * @param canvas the canvas on which the background will be drawn
     */
    public void afterDispatchDraw(Canvas canvas);
}
