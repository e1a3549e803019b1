/*
 * Runs a full-screen camera screen with two modes: QR mode scans live preview frames for a QR
 * code, and AI mode takes a still photo. Either mode can also take an image from the album. The
 * launch intent picks the starting mode and carries a callback id; every outcome goes back through
 * CallbackManager under that id, either as a success object with "type" and "data" or as a
 * "CANCEL" failure. After permissions are granted, the camera is opened and a background
 * QRCodeThread polls single preview frames whenever decoding is enabled. The UI thread and that
 * worker share mCamera, mCameraReady and the surface size.
 */
package com.dratavia.ideallife.ai

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.VibrateUtils
import com.github.salomonbrys.kotson.get
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.utils.AlbumHelper
import com.sollenia.base.activity.BaseActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.qrcode.QRCode
import com.sollenia.base.qrcode.QRCodeService
import com.sollenia.base.util.CameraUtil
import com.sollenia.base.util.GsonUtil
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_ai.*

class AiActivity : BaseActivity() {
    // Holds the intent keys and the mode type strings; the type strings are also used as the
    // "type" field of the result object.
    companion object {
        private val TAG = AiActivity::class.java.simpleName

        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"

        /**
         * At launch only TYPE_AI_CAMERA selects AI mode; any other value, or no extra at all,
         * starts in QR mode.
         */
        const val TYPE_QRCODE_CAMERA = "QRCODE_CAMERA"
        const val TYPE_QRCODE_ALBUM = "QRCODE_ALBUM"
        const val TYPE_AI_CAMERA = "AI_CAMERA"
        const val TYPE_AI_ALBUM = "AI_ALBUM"

        /**
         * Key of a counter kept in the "AiActivity" preferences; the AI tip is shown while the
         * counter is below AI_TIPS_COUNT, so it appears on at most three launches.
         */
        private const val SP_KEY_AI_TIPS_COUNT = "AiTipsCount"
        private const val AI_TIPS_COUNT = 3
        /**
         * Longest side in pixels of a captured photo, and the width and height limits passed to
         * the album picker.
         */
        private const val MAX_SIZE = 1500
    }

    private val mSP = SPUtils.getInstance("AiActivity")
    // Stays -1 if the intent has no callback id, and is then passed to CallbackManager as is.
    private var mCallbackId = -1
    // Set only after the preview has started and cleared on teardown; the worker thread reads it
    // to decide whether it may touch the camera.
    private var mCameraReady = false
    private var mCamera: Camera? = null
    // Makes sure the tip counter goes up at most once per activity instance, even if the user
    // switches into AI mode several times.
    private var mAiTipsCountSaved = false
    // Set by surfaceChanged; while either dimension is 0 the decoder scans the whole frame instead
    // of the scan area.
    private var mSurfaceViewHeight = 0
    private var mSurfaceViewWidth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        hideActionBar()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai)
        translucentStatusBar()
        initView()

        // The mode is set before the callback id and permissions, so the views show the right mode
        // at once.
        when (intent.getStringExtra(EXTRA_TYPE)) {
            TYPE_AI_CAMERA -> changeAiMode()
            else -> changeQRCodeMode()
        }

        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        initPermission()
        // Decoding follows the mode that was set, so it stays off when the activity opens in AI
        // mode.
        mQRCodeThread.enableDecode(_qrcode.isSelected)
    }

    // The system back button reports the same "CANCEL" failure as the on-screen back button.
    override fun onBackPressed() {
        CallbackManager.fail(mCallbackId, "CANCEL")
        super.onBackPressed()
    }

    // Setting exit stops the loop at its next check, and interrupt wakes a sleeping worker so it
    // returns through the InterruptedException branch.
    override fun onDestroy() {
        mQRCodeThread.exit = true
        mQRCodeThread.interrupt()
        super.onDestroy()
    }


    private fun initView() {
        _ai.setOnClickListener(mOnViewClickListener)
        _qrcode.setOnClickListener(mOnViewClickListener)
        _album.setOnClickListener(mOnViewClickListener)
        _back.setOnClickListener(mOnViewClickListener)
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            _flash.setOnClickListener(mOnViewClickListener)
        } else {
            _flash.visibility = View.GONE
        }
        // Posted so it runs after layout, when the area has a real position and size; the scan
        // area is stored in window coordinates.
        _qrcode_area.post({
            val location = IntArray(2)
            _qrcode_area.getLocationInWindow(location)

            _qrcode_mask.setScanArea(
                    location[0],
                    location[1],
                    location[0] + _qrcode_area.width,
                    location[1] + _qrcode_area.height)

            // Sweeps the line from the top of its parent down to the area height minus the line
            // height every 2000 ms, restarting from the top each time.
            val lineAnim = ObjectAnimator.ofFloat(_line, "Y", 0.0F, (_qrcode_area.height - _line.height).toFloat())
            lineAnim.repeatMode = ValueAnimator.RESTART
            lineAnim.repeatCount = ValueAnimator.INFINITE
            lineAnim.duration = 2000
            lineAnim.start()
        })
        // The tip starts invisible; refreshMode fades it in when AI mode is shown.
        _ai_tips.alpha = 0.0F
        _ai.post({
            val location = IntArray(2)
            _ai.getLocationInWindow(location)
            // Puts the tip's left edge at the button's horizontal center and 1.2 tip heights above
            // the button; for a button at x=100 with width 80, the tip's x is 140.
            _ai_tips.x = (location[0] + _ai.width / 2).toFloat()
            _ai_tips.y = (location[1] - (_ai_tips.height * 1.2).toInt()).toFloat()
        })
    }

    private fun initPermission() {
        val pres = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)

        // The same action handles both grant and denial. Unless all three permissions are held,
        // the activity reports "CANCEL" and closes.
        val action = Action<List<String>> {
            if (AndPermission.hasPermissions(this, pres)) {
                initCamera()
                // initCamera may fail here if the surface does not exist yet; the surface callback
                // registered below calls it again in surfaceCreated, and the method does nothing
                // once a camera is held.
                _surface.holder.setKeepScreenOn(true)
                _surface.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
                _surface.holder.addCallback(mSurfaceCallback)
            } else {
                CallbackManager.fail(mCallbackId, "CANCEL")
                finish()
            }
        }
        AndPermission.with(this).runtime().permission(pres).onGranted(action).onDenied(action).start()
    }

    // Called both after permission and from surfaceCreated, so it returns early when a camera
    // already exists. On any failure it releases the camera and leaves it null with mCameraReady
    // false, so a later call can try again.
    private fun initCamera() {
        if (mCamera != null) return
        try {
            mCamera = Camera.open()
            mCamera!!.setDisplayOrientation(CameraUtil.getPreviewDegree(windowManager))
            mCamera!!.setPreviewDisplay(_surface.holder)

            val parameters: Camera.Parameters = mCamera!!.parameters
            // CameraUtil picks the preview and picture sizes from the sizes the device supports;
            // the preview size becomes the frame size the worker decodes.
            val previewSize: Camera.Size = CameraUtil.findBestPreviewSize(windowManager, parameters.supportedPreviewSizes)
            parameters.setPreviewSize(previewSize.width, previewSize.height)
            val pictureSize = CameraUtil.findBestPictureSize(windowManager, parameters.supportedPictureSizes)
            parameters.setPictureSize(pictureSize.width, pictureSize.height)
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF

            mCamera!!.parameters = parameters
            mCamera!!.startPreview()
            if (!mQRCodeThread.isAlive) {
                mQRCodeThread.start()
            }
            // Set last, so the worker only sees the camera as ready once the preview is running.
            mCameraReady = true
        } catch (e: Exception) {
            e.printStackTrace()
            mCamera?.release()
            mCamera = null
        }
    }

    private fun uninitCamera() {
        // Cleared before the camera is released, so the worker loop's next check treats the camera
        // as gone and resets its step to 0.
        mCameraReady = false
        if (mCamera != null) {
            mCamera?.stopPreview()
            mCamera?.release()
            mCamera = null
        }
    }

    // The selected state of _qrcode and _ai is the mode flag that the rest of the class reads.
    private fun changeQRCodeMode() {
        _ai.isSelected = false
        _qrcode.isSelected = true
        refreshMode()
        // enableDecode also resets the worker's step, so any wait for an earlier frame is dropped.
        mQRCodeThread.enableDecode(true)
    }

    private fun changeAiMode() {
        _qrcode.isSelected = false
        _ai.isSelected = true
        refreshMode()
        mQRCodeThread.enableDecode(false)
    }

    private fun takePicture() {
        if (mCamera == null) {
            Toast.makeText(this, "不支持拍照功能", Toast.LENGTH_LONG).show()
            return
        }
        // Cancels any focus still in progress, for example one started by the worker, before
        // starting a new one; the picture is taken in the focus callback whether or not focus
        // succeeded.
        mCamera?.cancelAutoFocus()
        mCamera?.autoFocus({ _, _ ->
            VibrateUtils.vibrate(30)
            _qrcode_mask.animate().setDuration(400).alphaBy(1.0F).alpha(0.0F)
            mCamera?.takePicture(CameraShutterCallback(), null, CameraJpegPictureCallback())
        })
    }

    // The selected state of _flash means the torch is on; each call switches between torch and
    // off. Nothing happens while no camera is open.
    private fun turnFlash() {
        val on = _flash.isSelected
        val params = mCamera?.parameters ?: return
        params.flashMode = if (on) Camera.Parameters.FLASH_MODE_OFF else Camera.Parameters.FLASH_MODE_TORCH
        mCamera?.parameters = params
        _flash.isSelected = !on
    }

    // If both buttons are selected, the QR branch wins; the animations are visual only and change
    // no state.
    private fun refreshMode() {
        when {
            _qrcode.isSelected -> {
                _qrcode_mask.show()
                _line.animate().setDuration(300).alpha(1.0F)
                _qrcode_tips.animate().setDuration(300).alpha(1.0F).translationY(0.0F)
                _qrcode_dot.animate().setDuration(200).alpha(1.0F).translationX(0.0F)
                _qrcode_text.animate().setDuration(300).alpha(1.0F).scaleY(1.0F).scaleX(1.0F)
                _ai_dot.animate().setDuration(200).alpha(0.0F).translationX(-ConvertUtils.dp2px(30.0F).toFloat())
                _ai_text.animate().setDuration(300).alpha(0.5F).scaleY(0.9F).scaleX(0.9F)
                _ai_tips.animate().setDuration(300).alpha(0.0F)
            }
            _ai.isSelected -> {
                _qrcode_mask.hide()
                _line.animate().setDuration(300).alpha(0.0F)
                _qrcode_tips.animate().setDuration(300).alpha(0.0F).translationY(_qrcode_tips.height.toFloat())
                _qrcode_dot.animate().setDuration(200).alpha(0.0F).translationX(ConvertUtils.dp2px(30.0F).toFloat())
                _qrcode_text.animate().setDuration(300).alpha(0.5F).scaleY(0.9F).scaleX(0.9F)
                _ai_dot.animate().setDuration(200).alpha(1.0F).translationX(0.0F)
                _ai_text.animate().setDuration(300).alpha(1.0F).scaleY(1.0F).scaleX(1.0F)
                // The counter is read every time AI mode is shown, but it is written at most once
                // per instance, so with a stored count of 2 the tip shows this launch and is
                // hidden from the next one on.
                val count = mSP.getInt(SP_KEY_AI_TIPS_COUNT, 0)
                if (count < AI_TIPS_COUNT) {
                    _ai_tips.animate().setDuration(300).alpha(1.0F)
                    if (!mAiTipsCountSaved) {
                        mSP.put(SP_KEY_AI_TIPS_COUNT, count + 1)
                        mAiTipsCountSaved = true
                    }
                }
            }
        }
    }

    // Stops the preview while the picker is open and asks for one image scaled within MAX_SIZE.
    // The picker result's "list" array is read, and only the "img" path of its first entry is
    // used.
    private fun openAlbum() {
        mCamera?.stopPreview()
        val params = jsonObject(
                "count" to 1,
                "maxWidth" to MAX_SIZE,
                "maxHeight" to MAX_SIZE)
        AlbumHelper.album(this, params, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                if (result is JsonObject) {
                    // If the result is not a JsonObject or the list is empty, nothing happens and
                    // the screen stays open.
                    val jsonArray = GsonUtil.getJsonArray(result["list"])
                    if (jsonArray != null && jsonArray.size() > 0) {
                        val path = GsonUtil.getString(jsonArray.get(0)["img"])
                        if (_ai.isSelected) {
                            returnResult(TYPE_AI_ALBUM, path)
                        } else {
                            // In QR mode the chosen image is decoded on a new thread; a success
                            // returns its text, and a failure shows a dialog, switching back to
                            // the UI thread first.
                            Thread({
                                QRCode.image(path, CallbackManager.build(object : CallbackManager.Callback {
                                    override fun onSuccess(result: Any?) {
                                        returnResult(TYPE_QRCODE_ALBUM, result as String)
                                    }

                                    override fun onFailed(code: String, message: String) {
                                        runOnUiThread {
                                            AlertDialog.Builder(this@AiActivity).setPositiveButton("确定", null)
                                                    .setMessage("未发现二维码").setCancelable(false).show()
                                        }
                                    }
                                }))
                            }).start()
                        }
                    }
                }
            }
        }))
    }

    private fun toast(msg: String) {
        ToastUtils.showShort(msg)
    }

    // Reports success at once but finishes only after 800 ms. It is also called from the worker
    // thread and the picture callback.
    fun returnResult(type: String, result: String) {
        CallbackManager.success(mCallbackId, jsonObject("type" to type, "data" to result))
        TimerManager.timeout({ finish() }, 800)
    }

    private val mOnViewClickListener = View.OnClickListener {
        when (it.id) {
            R.id._back -> {
                CallbackManager.fail(mCallbackId, "CANCEL")
                finish()
            }
            R.id._album -> openAlbum()
            R.id._qrcode -> changeQRCodeMode()
            R.id._flash -> turnFlash()
            // The first tap switches to AI mode; a tap while already in AI mode hides the tip and
            // takes a photo.
            R.id._ai -> {
                if (!_ai.isSelected) {
                    changeAiMode()
                } else {
                    _ai_tips.animate().setDuration(300).alpha(0.0F)
                    takePicture()
                }
            }
            R.id._ai_tips -> _ai_tips.animate().setDuration(300).alpha(0.0F)
        }
    }

    // Ties the camera's life to the surface: it is opened when the surface is created and released
    // when it is destroyed. The size is kept for scaling the scan area.
    private val mSurfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            mSurfaceViewWidth = width
            mSurfaceViewHeight = height
        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            uninitCamera()
        }

        override fun surfaceCreated(holder: SurfaceHolder?) {
            initCamera()
        }
    }

    private inner class CameraShutterCallback : Camera.ShutterCallback {
        override fun onShutter() {

        }
    }

    private inner class CameraJpegPictureCallback : Camera.PictureCallback {
        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
            // Empty data returns before the preview is stopped, so the preview keeps running.
            if (data == null || data.isEmpty()) return
            mCamera?.stopPreview()
            try {
                val bitmap = ImageUtils.bytes2Bitmap(data)
                        ?: throw NullPointerException()
                val rotate = ImageUtils.rotate(bitmap, CameraUtil.getPreviewDegree(windowManager), 0F, 0F, true)
                        ?: throw NullPointerException()
                // The scale divides MAX_SIZE by the longer side; a rotated 3000x4000 image gives
                // 1500/4000 = 0.375, which makes 1125x1500.
                val scale = if (rotate.width > rotate.height) {
                    MAX_SIZE.toFloat() / rotate.width
                } else {
                    MAX_SIZE.toFloat() / rotate.height
                }
                val scale1 = ImageUtils.scale(rotate, scale, scale, true)
                        ?: throw NullPointerException()
                val save = ImageUtils.compressByQuality(scale1, 90, true)
                        ?: throw NullPointerException()
                val filePath = SandboxManager.buildNewCacheFilePath(".jpg")
                if (!ImageUtils.save(save, filePath, Bitmap.CompressFormat.JPEG, true)) throw Exception()
                returnResult(TYPE_AI_CAMERA, "file://$filePath")
            } catch (e: Exception) {
                toast("照片处理失败")
            }
            // Runs after both success and failure, so the preview comes back while a finish may
            // still be pending.
            mCamera?.startPreview()
        }
    }

    // Loops in two steps: step 0 asks the camera for one preview frame, and step 1 waits for that
    // frame and then decodes it. In AI mode it only refocuses the camera.
    private inner class QRCodeThread : Thread() {
        var exit = false
        var decode = false
        /**
         * Filled by the one-shot preview callback and cleared after each decode; step 1 keeps
         * waiting while it is null.
         */
        var frameData: ByteArray? = null
        // 0: request a preview frame, 1: decode the received frame
        var step = 0
        /**
         * Limits autofocus requests to one every 2000 ms in both modes.
         */
        var lastFocusTime = 0L
        /**
         * Asks for exactly one frame, which arrives later through the callback. A null camera
         * throws, and run's catch then logs the error and restarts the loop.
         */
        fun startDecode() {
            if (mCamera == null) throw NullPointerException()
            mCamera!!.setOneShotPreviewCallback { data, camera ->
                frameData = data
            }
        }

        fun enableDecode(enable: Boolean) {
            this.decode = enable
            this.step = 0
        }

        /**
         * The outer loop restarts the inner loop after any error other than an interrupt; the exit
         * flag or an interrupt ends the thread.
         */
        override fun run() {
            while (true) {
                try {
                    while (!exit) {
                        // While there is no camera, it goes back to step 0 and checks again every
                        // 300 ms.
                        if (!mCameraReady) {
                            step = 0
                            sleep(300)
                            continue
                        }
                        // With decoding off it only refocuses every 2 s, keeping the camera
                        // focused for an AI photo.
                        if (!decode) {
                            val current = System.currentTimeMillis()
                            if (current - lastFocusTime > 2000) {
                                lastFocusTime = current
                                mCamera?.autoFocus(null)
                            }
                            sleep(300)
                            continue
                        }
                        when (step) {
                            0 -> {
                                // The step moves to 1 before the frame is requested, so a frame
                                // that arrives quickly is not missed. The request goes through
                                // autofocus only if the last focus was more than 2 s ago.
                                step++
                                val current = System.currentTimeMillis()
                                if (current - lastFocusTime > 2000) {
                                    lastFocusTime = current
                                    mCamera!!.autoFocus(Camera.AutoFocusCallback { aBoolean, camera -> startDecode() })
                                } else {
                                    startDecode()
                                }
                            }
                            1 -> if (frameData != null) {
                                val parameters = mCamera?.getParameters()
                                        ?: throw NullPointerException()
                                val cameraSize = parameters.previewSize

                                val rawData = frameData ?: throw NullPointerException()
                                // Only the first width*height bytes are rotated, which is the
                                // luminance plane of the default NV21 preview format; the rest of
                                // bytes stays zero. Pixel (x,y) goes to row x, column height-1-y:
                                // in a 640x480 frame, pixel (0,0) lands at index 479.
                                val size: Int = rawData.size
                                val bytes = ByteArray(size)
                                // 顺时针旋转90度
                                var brightness = 0
                                for (y in 0 until cameraSize.height) {
                                    for (x in 0 until cameraSize.width) {
                                        bytes[x * cameraSize.height + cameraSize.height - y - 1] = rawData[x + y * cameraSize.width]
                                        brightness += rawData[x + y * cameraSize.width].toInt() and 0xff
                                    }
                                }
                                brightness /= (cameraSize.width * cameraSize.height)
                                // Swaps the size's width and height so it describes the rotated,
                                // now portrait, image.
                                val temp = cameraSize.width
                                cameraSize.width = cameraSize.height
                                cameraSize.height = temp
                                // The region starts as the whole frame and is replaced by the scan
                                // area, scaled by the rotated width over the surface width. For a
                                // width of 1080 on a 720-wide surface the rate is 1.5, so a left
                                // edge of 100 becomes x=150. The same rate is used vertically.
                                var x = 0
                                var y = 0
                                var width = cameraSize.width
                                var height = cameraSize.height
                                run {
                                    val scanArea = _qrcode_mask.scanArea
                                    if (scanArea == null || mSurfaceViewWidth == 0 || mSurfaceViewHeight == 0) return@run
                                    val rate: Double = cameraSize.width * 1.0 / mSurfaceViewWidth
                                    x = (rate * scanArea.left).toInt()
                                    y = (rate * scanArea.top).toInt()
                                    width = (rate * scanArea.width()).toInt()
                                    height = (rate * scanArea.height()).toInt()
                                }
                                // An empty string means no code was found in the region.
                                val string = QRCodeService.decode(
                                        1,
                                        cameraSize.width,
                                        cameraSize.height,
                                        x,
                                        y,
                                        width,
                                        height,
                                        bytes)
                                // Drops the frame and goes back to step 0, so the next pass asks
                                // for a fresh frame.
                                frameData = null
                                step = 0
                                val decodeSuccess = string.isNotEmpty()
                                if (decodeSuccess) {
                                    Log.i(TAG, string)
                                    // Sets exit so no further frames are decoded, then reports the
                                    // text and closes the screen.
                                    exit = true
                                    returnResult(TYPE_QRCODE_CAMERA, string)
                                    this@AiActivity.finish()
                                }
                            }
                        }
                        // Waits 10 ms between passes, including each check for a frame that has
                        // not arrived yet.
                        sleep(10)
                    }
                    return
                } catch (e: InterruptedException) {
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Created with the activity but started only by the first successful initCamera; onCreate may
    // call enableDecode before it starts.
    private val mQRCodeThread = QRCodeThread()
}
