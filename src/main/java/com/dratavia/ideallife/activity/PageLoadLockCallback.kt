/*
 * Web view callback that pairs onPageStarted with onPageFinished to lock and unlock the
 * MainNativeActivity window. The views are looked up by id on every call, so the activity's layout
 * must contain _web_loading, _loading and _go.
 */
package com.dratavia.ideallife.activity

import android.graphics.Bitmap
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import com.dratavia.ideallife.R
import com.sollenia.base.view.MrWebView

/**
 * Locks the screen while a web page loads and unlocks it once loading has finished.
 */
internal class PageLoadLockCallback(private val activity: MainNativeActivity) : MrWebView.Callback {

    override fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {
        // Both progress bars fade in over 300 ms, and the go button is hidden and disabled so it
        // cannot be pressed twice.
        activity.findViewById<ProgressBar>(R.id._web_loading).animate().setDuration(300).alpha(1f)
        // Each animation starts from the view's current alpha, so a page that starts again
        // mid-fade just retargets it.
        activity.findViewById<ProgressBar>(R.id._loading).animate().setDuration(300).alpha(1f)

        activity.findViewById<Button>(R.id._go).animate().setDuration(300).alpha(0f)
        // Disabling matters as well as fading, because an alpha of 0 alone still leaves the button
        // clickable.
        activity.findViewById<Button>(R.id._go).isEnabled = false

        // FLAG_NOT_TOUCHABLE blocks every touch on the window until onPageFinished clears it.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Every finished page posts its own delayed unlock. The full unlock completes about 800 ms
     * after finish: a 500 ms delay plus the 300 ms fade.
     */
    override fun onPageFinished(webView: MrWebView?, url: String?) {

        // The unlock waits 500 ms after the page finishes, and then reverses every step of
        // onPageStarted. Without this, touches would stay blocked for good.
        activity.findViewById<ProgressBar>(R.id._web_loading).postDelayed({
            activity.findViewById<ProgressBar>(R.id._web_loading).animate().setDuration(300).alpha(0f)
            activity.findViewById<ProgressBar>(R.id._loading).animate().setDuration(300).alpha(0f)

            activity.findViewById<Button>(R.id._go).animate().setDuration(300).alpha(1f)
            activity.findViewById<Button>(R.id._go).isEnabled = true

            // Clearing only this flag leaves any other window flags as they were.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }, 500)
    }
}
