/*
 * Shows a screen that hands itself to the GtFutureLife singleton for view setup. Its txt_jump
 * label opens the applet through that singleton, and activity results go to the singleton before
 * the base class handles them.
 */
package com.dratavia.ideallife.activity

import android.content.Intent
import android.widget.TextView
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.R
import com.sollenia.base.activity.BaseDrataviaActivity

class FakeMainActivity : BaseDrataviaActivity() {
    override fun getLayoutId(): Int = R.layout.activity_fake_main

    override fun initData() {
    }

    override fun initView() {
        // The singleton gets this activity before the click listener exists, so setup is done
        // before openApplet can be tapped.
        GtFutureLife.getInstance().initGtView(this)
        findViewById<TextView>(R.id.txt_jump).setOnClickListener {
            GtFutureLife.getInstance().openApplet()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        GtFutureLife.getInstance().onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
