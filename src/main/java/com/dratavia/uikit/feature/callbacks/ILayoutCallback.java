package com.dratavia.uikit.feature.callbacks;

/**
 * Callback for onLayout
 * @see View#onLayout(boolean, int, int, int, int)
 */
public interface ILayoutCallback {
    /**
     * Receives the same arguments as the wrapped onLayout, called just before and just after it.
     */
    public void beforeOnLayout(boolean changed, int left, int top, int right, int bottom);
    public void afterOnLayout(boolean changed, int left, int top, int right, int bottom);
}
