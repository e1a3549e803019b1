/*
 * Runs a camera QR scanner and reports what it reads through CallbackManager, under the callback
 * id passed in the intent. onCreate reads the id, binds the ZXingView and asks for the camera
 * permission. The camera starts from the permission callback or from onStart, and onStop and
 * onDestroy release it. The back key, the back button and a refused permission all report "CANCEL"
 * as a failure, while a decoded text is wrapped in QRCodeResult and sent as success before the
 * screen closes.
 */
package com.sollenia.base.qrcode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.blankj.utilcode.util.BarUtils
import com.sollenia.base.R
import com.sollenia.base.manager.CallbackManager
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class BGAScanActivity : AppCompatActivity(), QRCodeView.Delegate {


    companion object {
        private val TAG = BGAScanActivity::class.java.simpleName

        private const val REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666

        const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"
    }
    private var mZXingView: ZXingView? = null
    /**
     * -1 means the intent carried no callback id; a successful scan then reports nothing and
     * scanning continues.
     */
    private var mCallbackId : Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bga_scan)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        mZXingView = findViewById(R.id.zxingview)

        // The permission result starts the camera itself, because onStart runs before the user
        // answers and skips the camera while the permission is missing.
        initPermission()

        mZXingView!!.setDelegate(this)

        findViewById<Button>(R.id.btn_qrcode_back).setOnClickListener {
            CallbackManager.fail(mCallbackId, "CANCEL")
            finish()
        }

        findViewById<Button>(R.id.btn_flash).setOnClickListener {
            // The button's selected state serves as the flash on/off flag and is flipped after
            // each toggle.
            var lighted = findViewById<Button>(R.id.btn_flash).isSelected
            if (lighted){
                mZXingView?.closeFlashlight()
            }else{
                mZXingView?.openFlashlight()
            }
            findViewById<Button>(R.id.btn_flash).isSelected = !lighted
        }
    }


    override fun onBackPressed() {
        CallbackManager.fail(mCallbackId, "CANCEL")
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // If the permission is not held yet, the camera stays off here and only the permission
        // callback can start it.
        if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
            mZXingView!!.startCamera()
            mZXingView!!.startSpotAndShowRect()
        }


    }


    override fun onStop() {
        // Stops the camera when the screen is no longer visible. onStart starts it again once the
        // camera permission is held.
        mZXingView!!.stopCamera()
        super.onStop()
    }


    override fun onDestroy() {
        mZXingView!!.onDestroy()
        super.onDestroy()
    }


    /**
     * A short 25 ms buzz confirms a successful scan.
     */
    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(25)
    }


    private fun initPermission(){
        val pres = arrayOf(Manifest.permission.CAMERA)
        // One handler serves both the granted and the denied outcome. It checks the permission
        // again to decide whether to start the camera or to report "CANCEL" and close.
        var callback = object:Action<List<String>>{
            override fun onAction(data: List<String>?) {
                if (AndPermission.hasPermissions(this@BGAScanActivity,*arrayOf(pres))){
                    mZXingView!!.startCamera()
                    mZXingView!!.startSpotAndShowRect()
                }else{
                    CallbackManager.fail(mCallbackId, "CANCEL")
                    finish()
                }
            }
        }
        AndPermission.with(this)
                .runtime()
                .permission(*arrayOf(pres))
                .onGranted(callback)
                .onDenied(callback)
                .start()

    }


    /**
     * With a callback id, the result is delivered once and the screen finishes. Spotting is
     * restarted in either case, which keeps scanning going when no id was given.
     */
    override fun onScanQRCodeSuccess(result: String) {
        Log.i(TAG, "result:" + result)
        title = "扫描结果为：" + result
        var qrCodeResult = QRCodeResult(result)
        if (mCallbackId != -1){
            vibrate()
            CallbackManager.success(mCallbackId, qrCodeResult)
            finish()
        }
        mZXingView!!.startSpot()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        val tipText = mZXingView!!.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // The contains check stops repeated dark reports from appending the warning more than
            // once.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView!!.scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                mZXingView!!.scanBoxView.tipText = tipText.substring(0, tipText.indexOf(
                        ambientBrightnessTip))
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    fun onClick(v: View?) {
    }

    /**
     * Returning from any started activity resumes spotting with the scan box shown; requestCode
     * and resultCode are not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mZXingView!!.startSpotAndShowRect()
    }
}
