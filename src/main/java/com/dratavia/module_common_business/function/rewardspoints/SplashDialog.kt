/*
 * A dialog with no title bar and a fixed layout, whose single button dismisses it.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dratavia.module_common_business.R

/**
 * The intro shown on the first visit to the rewards centre; "知道了" closes it.
 */
class SplashDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be requested before setContentView, because the window accepts
        // no feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_dialog_rewards_splash)
        findViewById<View>(R.id.btn_know).setOnClickListener { dismiss() }
    }
}
