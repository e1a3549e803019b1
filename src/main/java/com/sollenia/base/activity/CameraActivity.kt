/*
 * Shows a full-screen camera where the user takes a picture, reviews it, and then discards or
 * keeps it. A kept picture is written as a JPEG to a new cache file, and its absolute path is
 * reported through CallbackManager under the id carried in the launching intent. show() first asks
 * for the camera permission and starts the activity only once it is held. Capturing fills the
 * preview overlay and enables the cancel and ok buttons; cancel hides the overlay, and ok saves on
 * a background thread and closes. Both the back icon and system back report cancel.
 */
package com.sollenia.base.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.VibrateUtils
import com.sollenia.base.R
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.util.PhotoFileUtil
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import java.io.ByteArrayOutputStream
import java.io.File

class CameraActivity : BaseActivity() {

    /**
     * Image from the latest capture; hidePreview recycles its bitmap and drops this reference.
     */
    private var mPreviewImage: CameraKitImage? = null
    /**
     * Bitmap that save() compresses; showPreview sets it from the captured image.
     */
    private var mPicBm: Bitmap? = null
    /**
     * Stays -1 if the intent carries no callback id extra.
     */
    private var mCallbackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        hideActionBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        translucentStatusBar()
        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        initView()
    }

    private fun initView() {
        findViewById<CameraView>(R.id._camera).setPermissions(2)
        findViewById<CameraView>(R.id._camera).setFocus(3)
        findViewById<CameraView>(R.id._camera).setFacing(if (intent.getBooleanExtra(EXTRA_FRONT, false)) 1 else 0)
        hidePreview()
        findViewById<ImageView>(R.id._back).setOnClickListener {
            CallbackManager.cancel(mCallbackId)
            finish()
        }
        findViewById<ImageView>(R.id._capture).setOnClickListener {
            // A short 30 ms vibration gives feedback on capture. showPreview posts its work to the
            // UI thread, so the thread this callback arrives on does not matter.
            VibrateUtils.vibrate(30)
            findViewById<CameraView>(R.id._camera).captureImage {
                showPreview(it)
            }
        }
        findViewById<ImageView>(R.id._toggle).setOnClickListener {
            // Turns the icon half a turn over 500 ms and then resets it to 0. Without the reset, a
            // second rotation(180f) would start at 180 and show no movement.
            findViewById<ImageView>(R.id._toggle).animate()
                    .setDuration(500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .rotation(180f).withEndAction {
                        findViewById<ImageView>(R.id._toggle).setRotation(0f)
                    }
            findViewById<CameraView>(R.id._camera).toggleFacing()
        }
        findViewById<ImageView>(R.id._cancel).setOnClickListener {
            hidePreview()
        }
        findViewById<ImageView>(R.id._ok).setOnClickListener {
            save()
            finish()
        }
    }

    private fun save() {
        // Compression and writing run on a plain background thread while the activity finishes at
        // once, so the caller learns the result only through CallbackManager.
        Thread {
            val file = File(SandboxManager.buildNewCacheFilePath(".jpg"))
            val baos = ByteArrayOutputStream()
            mPicBm?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val data = baos.toByteArray()
            // A failed write reports fail with no path; a successful write continues to the
            // optional rotation correction.
            if (FileIOUtils.writeFileFromBytesByChannel(file, data, true)) {
                val manufacturer = Build.MANUFACTURER.toLowerCase()
                // Rotation correction is skipped for these manufacturers
                if (manufacturer != "huawei" && manufacturer != "oppo" && manufacturer != "xiaomi" && manufacturer != "vivo") {
                    PhotoFileUtil.amendRotatePhoto(file.path, this@CameraActivity, false, false)
                }
                // The path is reported only after any rotation correction has run, so the receiver
                // gets the file in its final state.
                CallbackManager.success(mCallbackId, file.absolutePath)
            } else {
                CallbackManager.fail(mCallbackId)
            }
        }.start()
    }
    internal fun showPreview(image: CameraKitImage) {
        runOnUiThread {
            mPreviewImage = image

            val resource = image.bitmap
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels
            val bm = resource
            // The preview and save() share this one bitmap, so the image the user approves is the
            // one that gets compressed.
            mPicBm = bm
            findViewById<ImageView>(R.id._preview_img).setImageBitmap(bm)
            findViewById<FrameLayout>(R.id._preview).setVisibility(View.VISIBLE)
            // Cancel and ok become clickable only while a preview is showing; hidePreview turns
            // them off again.
            findViewById<ImageView>(R.id._cancel).setClickable(true)
            findViewById<ImageView>(R.id._ok).setClickable(true)
        }
    }

    private fun hidePreview() {
        runOnUiThread {
            findViewById<FrameLayout>(R.id._preview).setVisibility(View.GONE)
            findViewById<ImageView>(R.id._cancel).setClickable(false)
            findViewById<ImageView>(R.id._ok).setClickable(false)
            // Recycling frees the pixel memory of a discarded shot. mPicBm is not cleared here;
            // the next capture replaces it.
            mPreviewImage?.getBitmap()?.recycle()
            mPreviewImage = null
        }
    }

    override fun onStart() {
        super.onStart()
        // The camera runs only while the activity is visible: it starts here and stops in onStop.
        findViewById<CameraView>(R.id._camera).start()
    }

    override fun onStop() {
        findViewById<CameraView>(R.id._camera).stop()
        super.onStop()
    }

    override fun onBackPressed() {
        // Reports cancel in the same way as the back icon, so the caller is not left waiting when
        // the user leaves this way.
        CallbackManager.cancel(mCallbackId)
        super.onBackPressed()
    }

    companion object {
        val TAG: String = CameraActivity::class.java.simpleName
        const val EXTRA_FRONT: String = "EXTRA_FRONT"
        const val EXTRA_CALLBACK_ID: String = "EXTRA_CALLBACK_ID"

        fun show(context: Context, front: Boolean, callbackId: Int) {
            val pres: Array<String> = arrayOf(Manifest.permission.CAMERA)
            // The same action handles both grant and denial. It rechecks the permission, so a
            // denial leaves the camera closed and reports CANCEL to the callback.
            val action = Action<List<String>> {
                // Checks the permission again instead of trusting which callback fired.
                if (AndPermission.hasPermissions(context, pres)) {
                    val intent = Intent(context, CameraActivity::class.java)
                    intent.putExtra(EXTRA_FRONT, front)
                    intent.putExtra(EXTRA_CALLBACK_ID, callbackId)
                    context.startActivity(intent)
                } else {
                    CallbackManager.cancel(callbackId)
                }
            }
            AndPermission.with(context)
                    .runtime().permission(pres)
                    .onGranted(action)
                    .onDenied(action)
                    .start()
        }
    }
}
