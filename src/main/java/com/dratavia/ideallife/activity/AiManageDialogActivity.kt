/*
 * Shows a transparent voice-assistant dialog whose look follows the events commonai_begin,
 * commonai_input and commonai_completed received in onEvent. initData either shows the tips view,
 * or shows the microphone view and starts a 5-second timer that closes the dialog while state is
 * still STATE_WAIT. The begin event cancels that timer and switches the microphone image. The
 * input event pulses the sound-wave circle, and the completed event closes the dialog.
 */
package com.dratavia.ideallife.activity

import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.dratavia.ideallife.R
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.activity.BaseLibActivity
import kotlinx.android.synthetic.main.activity_ai_panel.*

class AiManageDialogActivity : BaseLibActivity() {
    override fun getLayoutId() = R.layout.activity_ai_panel

    private var mPaint: Paint? = null
    private var mShapePath: Path? = null
    private var mBgPath: Path? = null

    var voice1: APNGDrawable? = null
    var voice2: APNGDrawable? = null

    val STATE_TALKING = 1
    val STATE_COMPLTED = 2
    val STATE_INPUT = 3
    var showTips = false
    var STATE_WAIT = 0
    var state = STATE_WAIT
    var mHandler = Handler()
    var anim: ScaleAnimation? = null
    override fun initView() {
        // Touching outside the window closes the dialog, even though the back key does nothing.
        setFinishOnTouchOutside(true)
        val aPng = APNGDrawable(AssetStreamLoader(this, "bg_ai_soundwave.png"))
        voice1 = APNGDrawable(AssetStreamLoader(this, "icon_wave_voice_1.png"))
        voice2 = APNGDrawable(AssetStreamLoader(this, "icon_wave_voice_2.png"))

        // Only the sound-wave circle gets its animated image here; the two voice drawables stay in
        // fields until onEvent puts one of them into img_micro.
        findViewById<ImageView>(R.id.view_circle).setImageDrawable(aPng)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The transparent background is set before super.onCreate, so the dialog sits over the
        // previous screen with no fill of its own.
        window.setBackgroundDrawable(ColorDrawable(0))
        super.onCreate(savedInstanceState)
    }

    // The back key is ignored while the dialog is shown.
    override fun onBackPressed() {

    }


    override fun initData() {
        showTips = intentDelegate?.getBooleanExtra("showTips", false) ?: false
        if (showTips) {
            view_tips.visibility = View.VISIBLE
            view_micro.visibility = View.GONE
        } else {
            view_tips.visibility = View.GONE
            view_micro.visibility = View.VISIBLE
            // If commonai_begin does not arrive within 5000 ms, delayRun finishes the dialog; in
            // tips mode no timer is started.
            mHandler.postDelayed(delayRun, 5000)
        }

    }

    // Closes the dialog if no talking has started yet.
    var delayRun = Runnable {
        if (state == STATE_WAIT) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            "commonai_begin" -> {
                state = STATE_TALKING
                mHandler.removeCallbacks(delayRun)
                img_micro.setImageDrawable(voice2)
            }
            "commonai_input" -> {
                state = STATE_INPUT

                anim = ScaleAnimation(1f, 1.45f, 1f, 1.45f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                anim?.interpolator = LinearInterpolator()
                anim?.duration = 1500
                // Ten repeats in REVERSE mode give eleven passes of 1500 ms each, about 16.5 s of
                // growing to 1.45x and shrinking back around the centre.
                anim?.repeatCount = 10
                anim?.repeatMode = Animation.REVERSE
                view_circle.animation = anim
                view_circle.startAnimation(anim)
                img_micro.setImageDrawable(voice1)
            }
            "commonai_completed" -> {
                state = STATE_COMPLTED
                finish()
            }


        }
    }

}
