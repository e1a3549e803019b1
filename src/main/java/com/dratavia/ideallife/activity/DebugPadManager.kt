/*
 * Debug overlay that puts a semi-transparent TextView at the bottom of an activity's decor view
 * and removes it again. initDebugPad and destroyDebugPad are meant to be called in pairs.
 */
package com.dratavia.ideallife.activity

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.module_common_business.config.AppConfig

/** A small overlay with build and session facts, toggled by shaking in debug mode. */
object DebugPadManager {

    /**
     * The only overlay tracked. A second initDebugPad overwrites it, so only the latest view can
     * be removed by destroyDebugPad.
     */
    var mView: View? = null

    fun initDebugPad(activity: Activity) {
        val view = TextView(activity).apply {
            setBackgroundColor(Color.parseColor("#CC000000"))
            setTextColor(Color.WHITE)
            // The text is built once at creation, so later changes to login, town or area show
            // only after the pad is created again.
            text = "v${GtFutureLife.versionName}(${GtFutureLife.versionCode}) ${AppConfig.environment}\n" +
                    "town ${AppConfig.currentTownId} area ${AppConfig.currentAreaId} login ${AppConfig.isLogin}"
        }
        (activity.window.decorView as ViewGroup).addView(view,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        mView = view
    }

    fun destroyDebugPad() {
        // If the view is already detached, the safe cast yields null and nothing is removed. The
        // field is still cleared.
        mView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mView = null
    }
}
