/*
 * Implements the utilcode app-status listener, with one callback for moving to foreground and one
 * for moving to background.
 */
package com.dratavia.ideallife.activity

import com.blankj.utilcode.util.Utils

/**
 * description:app处于前台或者后台回调
 */
class AppStatusListener : Utils.OnAppStatusChangedListener {
    override fun onForeground() {
    }

    override fun onBackground() {
    }
}
