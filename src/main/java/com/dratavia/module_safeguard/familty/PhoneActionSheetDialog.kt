/*
 * Shows a bottom action sheet that offers to dial a property phone number. initialize has to be
 * called before the dialog is shown, because onCreateView reads "propertyPhone" from mParams.
 * After dialing, the sheet closes and reports success to CallbackManager under the stored callback
 * id. Taps on the cancel button or on the full-screen root close it.
 */
package com.dratavia.module_safeguard.familty

import android.content.Intent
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
import com.google.gson.JsonObject
import com.dratavia.module_safeguard.R
import com.sollenia.base.manager.CallbackManager
import android.net.Uri
import kotlinx.android.synthetic.main.safeguard_phone_dialog.view.*

class PhoneActionSheetDialog : DialogFragment() {
    private var mParams: JsonObject? = null
    private var mView: View? = null
    private var mCallbackId: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The view is inflated only once and is reused if onCreateView runs again.
        if (mView == null) {

            mView = inflater.inflate(R.layout.safeguard_phone_dialog, container, true)
            mView!!._root.setOnClickListener(mOnClickListener)
            mView!!._cancel.setOnClickListener(mOnClickListener)

            // The body starts invisible. post waits for layout so its height is known, then it
            // slides up from one body-height below while fading in over 300 ms.
            mView!!._body.alpha = 0f
            mView!!._call.setOnClickListener(mOnClickListener)
            mView!!._body.post {
                mView!!._body.translationY = mView!!._body.height.toFloat()
                mView!!._body.animate().setDuration(300).setInterpolator(DecelerateInterpolator()).alpha(1f).translationY(0f)
            }
            // If params are absent, or get returns no "propertyPhone" and the exception is caught,
            // the call button keeps mOnClickListener, which ignores its id, so tapping it does
            // nothing.
            mParams?.let {
                try {
                    val phone = it.get("propertyPhone").asString
                    mView!!._call.text = "呼叫 $phone"
                    // Replaces the generic listener set earlier, so only this handler dials.
                    mView!!._call.setOnClickListener {
                        val tel = "tel:$phone"
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(tel)
                        activity?.startActivity(intent)
                        close()
                        CallbackManager.success(mCallbackId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return mView
    }

    // Makes the window full screen with no padding and a 0.2 dim, so _root covers the screen and
    // receives taps outside the body.
    override fun onStart() {
        super.onStart()
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val matchParent = WindowManager.LayoutParams.MATCH_PARENT
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.2f
        params?.width = matchParent
        params?.height = matchParent
        dialog?.window?.attributes = params
    }

    // Returns this for chaining; mCallbackId stays -1 if this is never called.
    fun initialize(params: JsonObject?, callbackId: Int): PhoneActionSheetDialog {
        this.mParams = params
        this.mCallbackId = callbackId
        return this
    }

    fun close() {
        dismiss()
    }

    private val mOnClickListener = View.OnClickListener {
        when (it.id) {
            R.id._cancel,
            R.id._root ->
                close()
        }
    }
}
