/*
 * Shows a full-screen bottom action sheet for a long-pressed image, with save, QR code and cancel
 * entries. Call initialize before showing the dialog: it stores the image data URL and callback
 * id, and it starts QR decoding. The decoded text in mQRCode decides whether the QR entry and its
 * divider are visible. That check runs when the view is built and again when decoding finishes
 * later. Each choice reports back through CallbackManager under the same callback id.
 */
package com.dratavia.ideallife.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ToastUtils
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.hearttown.R
import com.dratavia.module_common_business.utils.AlbumHelper
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.QRCode

class ImageLongPressedActionSheetDialog : DialogFragment() {
    /**
     * Inflated once and cached, so later onCreateView calls reuse it instead of building a new
     * sheet.
     */
    private var mView: View? = null
    private var mCallbackId = -1
    private var mDataUrl: String? = null

    /**
     * Stays empty until decoding returns a non-empty string, and empty keeps the QR entry and
     * divider hidden.
     */
    private var mQRCode = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))// 设置背景透明
        if (mView == null) {
            mView = inflater.inflate(com.dratavia.ideallife.R.layout.dialog_image_long_pressed_action_sheet, container, true)
            mView!!.findViewById<RelativeLayout>(com.dratavia.ideallife.R.id._root).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._save).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._qrcode).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._qrcode).visibility = if (mQRCode.isEmpty()) View.GONE else View.VISIBLE
            mView!!.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._line).visibility = if (mQRCode.isEmpty()) View.GONE else View.VISIBLE
            mView!!.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._cancel).setOnClickListener(mOnClickListener)
            mView!!.findViewById<LinearLayout>(com.dratavia.ideallife.R.id._body).alpha = 0f
            // The body is posted so its measured height is known; it starts one full height down
            // and transparent, then slides up and fades in over 300 ms.
            mView!!.findViewById<LinearLayout>(com.dratavia.ideallife.R.id._body).post(object : Runnable {
                override fun run() {
                    mView!!.findViewById<LinearLayout>(com.dratavia.ideallife.R.id._body).translationY = mView!!.findViewById<LinearLayout>(com.dratavia.ideallife.R.id._body).height.toFloat()
                    mView!!.findViewById<LinearLayout>(com.dratavia.ideallife.R.id._body).animate().setDuration(300).setInterpolator(DecelerateInterpolator()).alpha(1f).translationY(0f)
                }
            })
        }
        (mView?.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val window = dialog?.window
        // If the dialog or its window is missing, lp is null and every assignment below does
        // nothing through the safe calls.
        val lp = if (dialog == null || window == null) null else dialog!!.window!!.attributes
        lp?.dimAmount = 0.2f
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = lp
    }

    fun initialize(dataUrl: String?, callbackId: Int): ImageLongPressedActionSheetDialog {

        mDataUrl = dataUrl
        mCallbackId = callbackId

        // Only a non-empty String result counts as a decoded QR code; any other result leaves the
        // entry hidden.
        QRCode.dataUrl(mDataUrl, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                if (result is String && result.isNotEmpty()) {
                    mQRCode = result
                    // If decoding finishes before onCreateView, the view shows the entry when it is made.
                    Handler(Looper.getMainLooper()).post() {
                        // Posting to the main looper makes these view changes run on the UI
                        // thread; when mView is still null, nothing changes here.
                        mView?.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._qrcode)?.also { it.visibility = View.VISIBLE }
                        mView?.findViewById<FrameLayout>(com.dratavia.ideallife.R.id._line)?.also { it.visibility = View.VISIBLE }
                    }
                }
            }
        }))
        return this
    }

    private fun close() {
        dismiss()
    }

    private val mOnClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            // Tapping the backdrop counts the same as tapping cancel.
            R.id._root, R.id._cancel -> {
                close()
                // The dialog is dismissed first, then the caller gets a failure with code CANCEL.
                CallbackManager.fail(mCallbackId, "CANCEL", "用户取消")
            }
            R.id._save -> {

                // context!! needs the fragment to be attached; the result for the callback id is
                // left to AlbumHelper.
                AlbumHelper.save(context!!, mDataUrl, mCallbackId)
                ToastUtils.showShort("保存成功")
                dismiss()
            }
            R.id._qrcode -> {
                // For a decoded string "abc" the caller receives
                // {"type":"QRCODE_IMAGE","data":"abc"}.
                val json = jsonObject("type" to "QRCODE_IMAGE", "data" to mQRCode)
                CallbackManager.success(mCallbackId, json)
                dismiss()
            }
        }
    }


}
