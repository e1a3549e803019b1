/*
 * Runs a full-screen camera scanner that reads QR codes from preview frames and reports the
 * outcome through CallbackManager under the id taken from the intent. onCreate asks for
 * permissions, and once they are granted the camera opens and one background thread starts. That
 * thread loops: autofocus, take one preview frame, rotate its luminance plane, crop it to the
 * on-screen scan area and pass it to QRCodeService. The surface callbacks close and reopen the
 * camera, and mCameraReady keeps the thread away from the camera while it is closed. Decoded text
 * ends the screen with success, while back or missing permissions report "CANCEL".
 */
package com.sollenia.base.qrcode

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.sollenia.base.R
import com.sollenia.base.activity.BaseActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.CameraUtil
import com.sollenia.base.view.FixScaleLayout
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class QRCodeActivity : BaseActivity() {
    companion object {
        val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"
        private val TAG = QRCodeActivity::class.java.simpleName
    }

    /**
     * Stays -1 when the intent has no extra, and is passed to CallbackManager as is.
     */
    private var mCallbackId = -1
    private var mCamera: Camera? = null
    /**
     * Set only after the preview starts, and cleared first in uninitCamera, so the scan thread
     * backs off before the camera is released.
     */
    private var mCameraReady = false

    /**
     * Filled in by surfaceChanged; while either value is 0 the decoder scans the whole frame
     * instead of the scan area.
     */
    private var mSurfaceViewHeight = 0
    private var mSurfaceViewWidth = 0

    private val mOnViewClickListener = View.OnClickListener {
        val id = it.id
        if (id == R.id._back) {
            CallbackManager.fail(mCallbackId, "CANCEL")
            finish()
        } else if (id == R.id._flash) {
            turnFlash()
        }
    }

    /**
     * A single thread object; initCamera starts it only when it is not alive, since a Java Thread
     * can be started only once.
     */
    private val mQRCodeThread = object : Thread() {
        private var lastFocusTime: Long = 0
        // 0 means a frame must be requested; 1 means waiting for that frame and then decoding it.
        private var step: Int = 0
        var exit: Boolean = false
        var decode: Boolean = false
        // Written by the preview callback and read, then cleared, by the loop below.
        private var frameData: ByteArray? = null

        private fun startDecode() {
            // A one-shot callback delivers a single frame and then unregisters, so every decode
            // cycle has to ask again from step 0.
            mCamera!!.setOneShotPreviewCallback { data, camera ->
                frameData = data
            }
        }

        fun enableDecode(enable: Boolean) {
            this.decode = enable
            // Resetting step makes the next pass issue a fresh frame request.
            this.step = 0
        }

        override fun run() {
            // keep scanning after unexpected errors; stop on interrupt or exit
            while (true) {
                try {
                    while (!exit) {
                        if (!mCameraReady) {
                            // Once the camera comes back, the cycle restarts with a new request
                            // instead of waiting for a frame that will never arrive.
                            step = 0
                            Thread.sleep(300L)
                            continue
                        }

                        if (!decode) {
                            val now = System.currentTimeMillis()
                            // While decoding is off, the camera is refocused at most once every
                            // 2000 ms.
                            if (now - lastFocusTime > 2000) {
                                lastFocusTime = now
                                mCamera?.autoFocus(null)
                            }
                            Thread.sleep(300L)
                            continue
                        }

                        when (step) {
                            0 -> {
                                // Step advances before the request, so the following passes wait
                                // in step 1 until frameData arrives.
                                step += 1
                                val now = System.currentTimeMillis()
                                if (now - lastFocusTime > 2000) {
                                    lastFocusTime = now
                                    // If focus last ran more than 2 s ago, the frame is requested
                                    // only after focusing completes; otherwise it is requested at
                                    // once.
                                    mCamera!!.autoFocus { _, _ ->
                                        startDecode()
                                    }
                                } else {
                                    startDecode()
                                }
                            }
                            // With no frame yet this branch does nothing, and the loop polls again
                            // after 10 ms.
                            1 -> if (frameData != null) {
                                val params = mCamera!!.parameters
                                val size = params.previewSize
                                // The buffer is as long as the whole frame, but only the first
                                // width×height luminance bytes are written below.
                                val rotateData = ByteArray(frameData!!.size)
                                var brightness = 0
                                // rotate the luminance plane by 90 degrees and sum its brightness
                                for (y in 0 until size.height) {
                                    for (x in 0 until size.width) {
                                        val c = frameData!![x + y * size.width]
                                        // Turns the frame clockwise: with width 4 and height 3,
                                        // pixel (0,0) lands at index 2, so the top row becomes the
                                        // rightmost column of an image 3 wide and 4 tall.
                                        rotateData[size.height * x + size.height - y - 1] = c
                                        brightness += (c.toInt() and 0xff)
                                    }
                                }
                                brightness /= size.height * size.width
                                // The Size object is changed in place so its dimensions now
                                // describe the rotated image.
                                val temp = size.width
                                size.width = size.height
                                size.height = temp

                                // These defaults cover the whole rotated frame.
                                var l = 0
                                var t = 0
                                var w = size.width
                                var h = size.height
                                val scanView = findViewById<QRCodeScanView>(R.id._qrcode_mask)
                                val scanArea = scanView.scanArea
                                if (scanArea != null && mSurfaceViewWidth != 0 && mSurfaceViewHeight != 0) {
                                    // A single width ratio scales both axes, e.g. a rotated width
                                    // of 720 on a 1080 px surface gives 0.667, so a scan-area left
                                    // of 180 becomes 120.
                                    val factor = size.width * 1.0 / mSurfaceViewWidth
                                    l = (scanArea.left * factor).toInt()
                                    t = (scanArea.top * factor).toInt()
                                    w = (scanArea.width() * factor).toInt()
                                    h = (scanArea.height() * factor).toInt()
                                }
                                val text = QRCodeService.decode(1, size.width, size.height, l, t, w, h, rotateData)
                                frameData = null
                                step = 0
                                // Empty text means no code was found; step is already 0, so the
                                // next pass requests a new frame.
                                if (text.isNotEmpty()) {
                                    Log.i(TAG, text)
                                    // Setting exit first lets the loop end by itself after finish.
                                    exit = true
                                    CallbackManager.success(mCallbackId, QRCodeResult(text))
                                    finish()
                                }
                            }
                        }
                        Thread.sleep(10L)
                    }
                    // Reached only once exit is set; the outer loop is left too.
                    return
                } catch (ex: InterruptedException) {
                    return
                } catch (ex: Exception) {
                    // Any other error is logged and the outer loop re-enters the scan loop with
                    // its state unchanged.
                    ex.printStackTrace()
                }
            }
        }
    }

    private val mSurfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            mSurfaceViewWidth = width
            mSurfaceViewHeight = height
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Releasing here pairs with surfaceCreated, which reopens the camera when the surface
            // returns.
            uninitCamera()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            initCamera()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        hideActionBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        translucentStatusBar()
        initView()
        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        initPermission()
        // Decoding is switched on at once, but the thread only runs after initCamera succeeds.
        mQRCodeThread.enableDecode(true)
    }

    override fun onBackPressed() {
        // The cancel is reported before the default back handling finishes the activity.
        CallbackManager.fail(mCallbackId, "CANCEL")
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Interrupting breaks a sleep with InterruptedException, and the exit flag stops a pass
        // that is not sleeping.
        mQRCodeThread.exit = true
        mQRCodeThread.interrupt()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<Button>(R.id._back).setOnClickListener(mOnViewClickListener)
        // The flash button is hidden on devices without a flash, so turnFlash can only be reached
        // where one exists.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById<Button>(R.id._flash).setOnClickListener(mOnViewClickListener)
        } else {
            findViewById<Button>(R.id._flash).visibility = View.GONE
        }
        // Posting defers this until after layout, when the area's position and size are known.
        findViewById<FixScaleLayout>(R.id._qrcode_area).post {
            val location = IntArray(2)
            findViewById<FixScaleLayout>(R.id._qrcode_area).getLocationInWindow(location)
            // The scan area is given in window coordinates, taken from the area's location and
            // size.
            findViewById<QRCodeScanView>(R.id._qrcode_mask).setScanArea(location[0], location[1], location[0] + findViewById<FixScaleLayout>(R.id._qrcode_area).width, location[1] + findViewById<FixScaleLayout>(R.id._qrcode_area).height)
            // The line moves from the top of the area to its bottom every 2000 ms and restarts
            // forever.
            val animator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id._line), "Y", 0.0f, (findViewById<FixScaleLayout>(R.id._qrcode_area).height - findViewById<FrameLayout>(R.id._line).height).toFloat())
            animator.repeatMode = ValueAnimator.RESTART
            animator.repeatCount = ValueAnimator.INFINITE
            animator.duration = 2000L
            animator.start()
        }
    }

    private fun initPermission() {
        val pres = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val action = Action<List<String>> {
            // One action handles both grant and denial by rechecking all three permissions. If any
            // is missing, the screen reports "CANCEL" and closes.
            if (AndPermission.hasPermissions(this@QRCodeActivity, pres)) {
                // If opening fails here, surfaceCreated gets another try because the callback is
                // registered just below; if it succeeds, the null check makes that later call
                // return early.
                initCamera()
                findViewById<SurfaceView>(R.id._surface).holder.setKeepScreenOn(true)
                findViewById<SurfaceView>(R.id._surface).holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
                findViewById<SurfaceView>(R.id._surface).holder.addCallback(mSurfaceCallback)
            } else {
                CallbackManager.fail(mCallbackId, "CANCEL")
                finish()
            }
        }
        AndPermission.with(this).runtime()
                .permission(pres)
                .onGranted(action)
                .onDenied(action).start()
    }

    private fun initCamera() {
        // Returns early when the camera is already open, so repeat calls from the permission
        // action and surfaceCreated open it only once.
        if (mCamera != null) {
            return
        }
        try {
            mCamera = Camera.open()
            var orientation = CameraUtil.getPreviewDegree(windowManager)
            mCamera!!.setDisplayOrientation(orientation)
            val display = findViewById<SurfaceView>(R.id._surface)
            mCamera!!.setPreviewDisplay(display.holder)
            val params = mCamera!!.parameters
            var supportSizes = params.supportedPreviewSizes
            val previewSize = CameraUtil.findBestPreviewSize(windowManager, supportSizes)
            params.setPreviewSize(previewSize.width, previewSize.height)
            supportSizes = params.supportedPictureSizes
            val pictureSize = CameraUtil.findBestPictureSize(windowManager, supportSizes)
            params.setPictureSize(pictureSize.width, pictureSize.height)
            // The flash is forced off every time the camera opens.
            params.flashMode = Camera.Parameters.FLASH_MODE_OFF
            mCamera!!.parameters = params
            mCamera!!.startPreview()

            if (!mQRCodeThread.isAlive) {
                mQRCodeThread.start()
            }
            // Set last, so the thread sees the camera as ready only once the preview is running.
            mCameraReady = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Releases a camera that was opened before the failure, and clears it so a later call
            // can retry.
            mCamera?.release()
            mCamera = null
        }

    }

    private fun uninitCamera() {
        // Cleared before the release so the thread stops calling the camera.
        mCameraReady = false

        if (mCamera != null) {
            mCamera!!.stopPreview()
            mCamera!!.release()
            mCamera = null
        }
    }

    private fun turnFlash() {
        // The button's selected state records whether the torch is on.
        val open = findViewById<Button>(R.id._flash).isSelected
        if (mCamera == null) return

        val params = mCamera!!.parameters
        // A selected button turns the torch off; otherwise the torch is switched on.
        params.flashMode = if (open) Camera.Parameters.FLASH_MODE_OFF else Camera.Parameters.FLASH_MODE_TORCH
        mCamera!!.parameters = params

        findViewById<Button>(R.id._flash).isSelected = open == false
    }

}
