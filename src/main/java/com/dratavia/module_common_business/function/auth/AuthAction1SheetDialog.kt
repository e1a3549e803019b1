/*
 * Shows a full-screen authorization sheet whose logo and texts come from a JsonObject, and reports
 * a cancel through CallbackManager. Callers call initialize to store the params and callback id,
 * then show the fragment. onCreateView builds the view once, caches it in mView and slides the
 * body in from below. Every click on the backdrop, main button or sub button is first forwarded to
 * mAuthClickListener. Backdrop and sub button clicks also dismiss the dialog and fail the callback
 * with "CANCEL".
 */
package com.dratavia.module_common_business.function.auth

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.utils.loadRoundImage
import com.sollenia.base.manager.CallbackManager

/**
 * Desc: 授权弹框－样式一
 *
 */
class AuthAction1SheetDialog : DialogFragment() {

    /**
     * Set by the caller; it receives every handled click before this dialog reacts, including the
     * main button, which the dialog itself ignores.
     */
    var mAuthClickListener: View.OnClickListener? = null
    private var mParams: JsonObject? = null
    private var mView: View? = null
    /**
     * Stays -1 unless initialize supplies an id, and that value is what CallbackManager.fail
     * receives on cancel.
     */
    private var mCallbackId = -1

    /**
     * Removes the decor padding and stretches the window to fill the screen with a light 0.2 dim,
     * so the layout's root covers the whole area and a tap on it cancels.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val windowParams = dialog?.window?.attributes
        windowParams?.dimAmount = 0.2f
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = windowParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These window changes run before the view is returned, because requestWindowFeature must
        // precede adding content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The view is inflated only once and reused afterwards, so params passed to initialize
        // after the first creation are never applied.
        if (mView == null) {
            mView = inflater.inflate(R.layout.auth_dialog_style1, container, true)

            mView!!.findViewById<RelativeLayout>(R.id._root).setOnClickListener(mOnClickListener)
            mView!!.findViewById<TextView>(R.id.txt_sub).setOnClickListener(mOnClickListener)
            // The body starts transparent. Once it is laid out, it is pushed down by its own
            // height and animated back to 0 while fading in over 300 ms. For example, a 600 px
            // tall body starts 600 px below its final place.
            mView!!.findViewById<LinearLayout>(R.id._body).alpha = 0f
            mView!!.findViewById<TextView>(R.id.txt_main).setOnClickListener(mOnClickListener)
            mView!!.findViewById<LinearLayout>(R.id._body).post {
                mView!!.findViewById<LinearLayout>(R.id._body).translationY = mView!!.findViewById<LinearLayout>(R.id._body).height.toFloat()
                mView!!.findViewById<LinearLayout>(R.id._body).animate().setDuration(300).setInterpolator(DecelerateInterpolator()).alpha(1f).translationY(0f)
            }
            if (mParams != null) {
                try {
                    mParams?.run {
                        // Without a context, the view is returned with the layout's default texts
                        // and no logo.
                        if (context == null) { return mView }
                        // Each key must exist and hold a string; a missing key throws, which is
                        // caught below and leaves the remaining fields unset.
                        mView!!.findViewById<ImageView>(R.id.img_logo)
                                .loadRoundImage(context!!, this.get("image").asString, 4)
                        mView!!.findViewById<TextView>(R.id.txt_main).text = this.get("mainOpt").asString
                        mView!!.findViewById<TextView>(R.id.txt_sub).text = this.get("subOpt").asString
                        mView!!.findViewById<TextView>(R.id.txt_auth).text = this.get("authText").asString
                        mView!!.findViewById<TextView>(R.id.txt_applet_name).text = this.get("name").asString
                     }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        (mView?.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    private val mOnClickListener = View.OnClickListener {
        mAuthClickListener?.onClick(it)
        // txt_main falls into the empty branch, so only mAuthClickListener handles it and the
        // dialog stays open.
        when (it.id) {
            R.id._root,
            R.id.txt_sub -> {
                close()
                CallbackManager.fail(mCallbackId, "CANCEL", "用户取消")
            }
            else -> {
            }
        }
    }

    /**
     * Returns this so it can be chained before showing. It must run before the view is first
     * created for the params to appear.
     */
    fun initialize(params: JsonObject?, callbackId: Int): AuthAction1SheetDialog {
        mParams = params
        mCallbackId = callbackId
        return this
    }

    fun close() {
        dismiss()
    }
}
