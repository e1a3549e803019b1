/*
 * Callback for the soft keyboard showing or hiding, with a height.
 */
package com.dratavia.commonlib;

/**
 * 软件盘状态监听
 */
public interface OnSoftKeyboardStateChangedListener {
    void OnSoftKeyboardStateChanged(boolean isShow, int height);
}
