/*
 * Shows a bottom action sheet for a face photo, offering camera, album, an optional delete entry
 * and cancel. A caller first calls initialize with its own callback id, which registers two
 * CallbackManager callbacks whose ids are handed to AlbumHelper when camera or album is tapped.
 * When either returns an image, the first path is reported to the caller's id, and choosing delete
 * reports the string DELETE to that same id. The sheet dismisses itself after each choice, so
 * results arrive after it is gone.
 */
package com.dratavia.module_safeguard.facepass

import android.app.Activity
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.github.salomonbrys.kotson.get
import com.google.gson.JsonObject
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.module_common_business.utils.AlbumHelper
import com.dratavia.module_safeguard.R
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil

class FacePassActionSheetDialog : DialogFragment() {
  private var enableDelete = false//是否启用删除功能
  private var mView: View? = null
  private var mDataUrl: String? = null
  private var mCallbackId = -1 //回调Id
  private var mQRCode = ""
  private var mCameraId = -1
  private var mAlbumId = -1

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题

    dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // The view is inflated once and cached, so the listeners, the delete visibility chosen from
    // enableDelete and the entry animation are applied only on first creation; initialize must run
    // before that, or the ids stay -1.
    if (mView == null) {
      mView = inflater.inflate(R.layout.safeguard_dialog_facepass_action_sheet, container, true)

      mView!!.apply {

        findViewById<RelativeLayout>(R.id._root).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id._camera).setOnClickListener(mOnClickListener)//点击拍照
        findViewById<FrameLayout>(R.id._photo_picker).setOnClickListener(mOnClickListener)//点击选取照片
        findViewById<FrameLayout>(R.id._delete_photo).setOnClickListener(mOnClickListener)

        if (enableDelete) {
          findViewById<FrameLayout>(R.id._delete_photo).visibility = View.VISIBLE
          findViewById<FrameLayout>(R.id._line).visibility = View.VISIBLE
        } else {
          findViewById<FrameLayout>(R.id._delete_photo).visibility = View.GONE
          findViewById<FrameLayout>(R.id._line).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id._cancel).setOnClickListener(mOnClickListener)
        findViewById<FrameLayout>(R.id._delete_photo).setOnClickListener(mOnClickListener)

        // slide the sheet body in from below while fading it in
        findViewById<LinearLayout>(R.id._body).alpha = 0f
        // Posting waits for layout, since height is 0 before measuring; the body then starts one
        // full height below its resting place and moves up to 0.
        findViewById<LinearLayout>(R.id._body).post {
          findViewById<LinearLayout>(R.id._body).translationY =
              findViewById<LinearLayout>(R.id._body).height.toFloat()
          findViewById<LinearLayout>(R.id._body).animate().apply {
            duration = 300
            interpolator =
                DecelerateInterpolator()
            alpha(1f)
            translationY(0f)
          }
        }
      }
    }

    return mView
  }

  /**
   * Stretching the window to match parent on both axes with no decor padding lets the layout cover
   * the whole screen, so taps on _root outside the body close the sheet; dimAmount 0.2 lightly
   * darkens what lies behind.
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

  /**
   * Returns this so it can be chained after construction; each call registers two new callbacks
   * and overwrites the stored ids.
   */
  fun initialize(
    callBackId: Int,
    enableDelete: Boolean
  ): FacePassActionSheetDialog {
    this.enableDelete = enableDelete
    mCallbackId = callBackId
    mCameraId = CallbackManager.build(object : CallbackManager.Callback {
      // Failure and progress only defer to the interface defaults; nothing is forwarded to
      // mCallbackId.
      override fun onFailed(code: String, message: String) {
        super.onFailed(code, message)
      }

      override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
      }

      override fun onSuccess(result: Any?) {
        LogUtil.d("test", result)
        var mPicLocalPath = ""
        // Only a JsonObject with a non-empty list is reported: {"list":[{"img":"/a.jpg"}]} sends
        // /a.jpg to mCallbackId, and any other result sends nothing.
        if (result is JsonObject) {
          val list = GsonUtil.getJsonArray(result["list"])
          if (list != null && list.size() > 0) {
            list[0].let {
              mPicLocalPath = GsonUtil.getString(it["img"])
            }
            CallbackManager.success(mCallbackId, mPicLocalPath)
          }
        }
      }
    })

    // Album picks go through the same parsing as camera shots, reporting the first img path to the
    // same caller id.
    mAlbumId = CallbackManager.build(object : CallbackManager.Callback {
      override fun onFailed(code: String, message: String) {
        super.onFailed(code, message)
      }

      override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
      }

      override fun onSuccess(result: Any?) {
        LogUtil.d("test", result)
        var mPicLocalPath = ""
        if (result is JsonObject) {
          val list = GsonUtil.getJsonArray(result["list"])
          if (list != null && list.size() > 0) {
            list[0].let {
              mPicLocalPath = GsonUtil.getString(it["img"])
            }
            CallbackManager.success(mCallbackId, mPicLocalPath)
          }
        }
      }
    })

    return this
  }

  private fun close() {
    dismiss()
  }

  private val mOnClickListener = View.OnClickListener { view ->
    when (view?.id) {
      R.id._cancel,
      R.id._root -> {//取消按钮
        close()
      }
      R.id._camera -> {//调起相机
        val params = JsonObject().apply {
          addProperty("front", true)
        }
        AlbumHelper.camera(
          this@FacePassActionSheetDialog.context as Activity,
          params,
          mCameraId
        )
        // The sheet closes straight after launching; the photo comes back later through the
        // callback registered under mCameraId rather than through this view.
        dismiss()
      }
      R.id._photo_picker -> {//从相册选图片
        val params = JsonObject().apply {
          // Asks for a single image, matching the callback, which reads only list[0].
          addProperty("count", 1)
        }

        AlbumHelper.album(
          this@FacePassActionSheetDialog.context as Activity,
          params,
          mAlbumId
        )

        dismiss()
      }
      R.id._delete_photo -> {//删除
        // Delete reuses the caller's callback id with the literal DELETE, so the receiver tells it
        // apart from an image path by value.
        CallbackManager.success(mCallbackId, "DELETE")
        dismiss()
      }
    }
  }
}
