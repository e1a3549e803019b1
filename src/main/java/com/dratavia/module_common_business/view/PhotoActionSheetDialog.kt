/*
 * Presents a bottom action sheet with camera, album and cancel, and hands the choice to
 * AlbumHelper while reporting outcomes under a callback id through CallbackManager. initialize
 * must run before the dialog is shown, because it supplies the parameters, callback id and
 * permission code that every click handler reads. The sheet view is inflated once, kept across
 * onCreateView calls, and detached from any earlier parent before it is returned. onStart then
 * stretches the window over the whole screen, so the root fills it and a tap on the root cancels.
 */
package com.dratavia.module_common_business.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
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

import com.google.gson.JsonObject
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.utils.AlbumHelper
import com.dratavia.module_common_business.utils.PrivacyPermissionUtils
import com.sollenia.base.manager.CallbackManager

class PhotoActionSheetDialog : DialogFragment() {

    private var mParams: JsonObject? = null
    private var mView: View? = null
    /**
     * Stays -1 unless initialize supplies an id, and every callback report uses this value.
     */
    private var mCallbackId = -1
    private var mPermisionCode = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // A fully transparent background, so only the layout and the dim behind it are visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        if (mView == null) {
            mView = inflater.inflate(R.layout.dialog_photo_action_sheet, container, true)
            mView!!.findViewById<RelativeLayout>(R.id._root).setOnClickListener(mOnClickListener);
            mView!!.findViewById<FrameLayout>(R.id._camera).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(R.id._album).setOnClickListener(mOnClickListener)
            mView!!.findViewById<FrameLayout>(R.id._cancel).setOnClickListener(mOnClickListener)

            // The body starts invisible so it does not flash at its final position before the
            // slide-in begins.
            mView!!.findViewById<LinearLayout>(R.id._body).apply {
                this.alpha = 0f
            }

            // Posted so the body has been measured, since its height is only known after layout.
            // That height pushes the body just below its resting place, and it then animates back
            // up over 300ms while fading in.
            mView!!.findViewById<LinearLayout>(R.id._body).post {
                mView!!.findViewById<LinearLayout>(R.id._body)
                    .apply {
                        this.translationY = mView!!.findViewById<LinearLayout>(R.id._body).height.toFloat()
                    }

                mView!!.findViewById<LinearLayout>(R.id._body).animate()
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .alpha(1f)
                    .translationY(0f)

            }
        }
        (mView!!.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        val windowParams: WindowManager.LayoutParams? = dialog?.window?.attributes
        // Dims the activity behind at 0.2 while the window fills the whole screen.
        windowParams?.dimAmount = 0.2f
        windowParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = windowParams
    }

    private val mOnClickListener = object : View.OnClickListener {
        override fun onClick(it: View?) {
            // Root and cancel both dismiss and report a CANCEL failure. Camera and album dismiss
            // after handing off whether or not the handoff threw, and a thrown error is reported
            // as a system error.
            when (it!!.id) {
                R.id._cancel,
                R.id._root -> {
                    close()
                    mCallbackId.let {
                        CallbackManager.fail(it, "CANCEL", "用户取消")
                    }
                }
                R.id._camera -> {
                    try {
                        AlbumHelper.camera(this@PhotoActionSheetDialog.activity!!, mParams, mCallbackId)
                    } catch (e: Exception) {
                        CallbackManager.errSystem(mCallbackId, e.message ?: "")
                    }
                    dismiss()
                }
                R.id._album -> {
                    try {
                        var permissionCode = mPermisionCode
                        // Camera permission codes 0 to 4 become the matching storage code, and any
                        // other code passes through unchanged, e.g. camera_2 becomes storage_2
                        // while storage_1 stays as it is.
                        when (mPermisionCode){
                            "camera_0" -> {
                                permissionCode = "storage_0"
                            }
                            "camera_1" -> {
                                permissionCode = "storage_1"
                            }
                            "camera_2" -> {
                                permissionCode = "storage_2"
                            }
                            "camera_3" -> {
                                permissionCode = "storage_3"
                            }
                            "camera_4" -> {
                                permissionCode = "storage_4"
                            }
                        }

                        // The album opens only after the privacy permission step succeeds; a
                        // refusal reports CANCEL to the waiting callback.
                        // The activity is kept: the success callback runs after the sheet is gone.
                        val activity = this@PhotoActionSheetDialog.activity!!
                        PrivacyPermissionUtils.showPrivacyPermission(permissionCode, activity, fun() {
                            LogUtil.d("storage","test fail unit()")
                            CallbackManager.cancel(mCallbackId)
                        }, fun() {
                            LogUtil.d("storage","test success unit()")
                            AlbumHelper.album(activity, mParams, mCallbackId)
                        })
                    } catch (e: Exception) {
                        CallbackManager.errSystem(mCallbackId, e.message ?: "")
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * Returns the same dialog, so a caller can chain show directly after it.
     */
    fun initialize(params: JsonObject?, callbackId: Int, permissionCode: String): PhotoActionSheetDialog {
        this.mParams = params
        this.mCallbackId = callbackId
        mPermisionCode = permissionCode
        return this
    }

    private fun close() {
        dismiss()
    }
}
