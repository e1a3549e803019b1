package com.dratavia.uikit.feature.callbacks;

/**
 * Callback for onMeasure
 * @see View#onMeasure(int, int)
 */
public interface IMeasureCallback {
    /**
     * The specs are the raw MeasureSpec values given to onMeasure, before and after it runs.
     */
    public void beforeOnMeasure(int widthSpec, int heightSpec);
    public void afterOnMeasure(int widthSpec, int heightSpec);
}
