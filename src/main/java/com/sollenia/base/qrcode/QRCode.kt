/*
 * Starts QR decoding in three ways. camera opens a scanning screen, while image and dataUrl decode
 * on a new background thread through QRCodeService. The decoded text is reported through
 * CallbackManager under the given id, or ERR_NOT_FOUND is reported when the result is empty.
 */
package com.sollenia.base.qrcode

import android.content.Context
import android.content.Intent

import com.sollenia.base.manager.CallbackManager

object QRCode {
    fun camera(context: Context, callbackId: Int) {
        val intent = Intent(context, QRCodeActivity::class.java)
        intent.putExtra(QRCodeActivity.EXTRA_CALLBACK_ID, callbackId)
        context.startActivity(intent)
    }

    fun image(path: String, callbackId: Int) {
        // An empty path is rejected at once on the caller's thread, before any thread is started.
        if (path.isEmpty()) {
            CallbackManager.errParamsInvalid(callbackId, "无效路径")
            return
        }

        Thread {
            // Paths come as the photo results give them, "file://" URLs included.
            var result = QRCodeService.decodeFile(path.replace("file://", ""))
            if (result.isNotEmpty()){
                CallbackManager.success(callbackId, result)
            }else{
                CallbackManager.fail(callbackId, "ERR_NOT_FOUND", "没有识别到二维码")
            }
        }.start()
    }

    fun dataUrl(dataUrl: String?, callbackId: Int) {
        // Null or empty input reports an invalid-parameter error instead of starting a thread.
        if (dataUrl != null && dataUrl.isNotEmpty()) {
            Thread {
                var result = QRCodeService.decodeDataUrl(dataUrl)
                if (result.isNotEmpty()){
                    CallbackManager.success(callbackId, result)
                }else{
                    CallbackManager.fail(callbackId, "ERR_NOT_FOUND", "没有识别到二维码")
                }
            }.start()
        } else {
            CallbackManager.errParamsInvalid(callbackId, "参数不能为空")
        }
    }
}
