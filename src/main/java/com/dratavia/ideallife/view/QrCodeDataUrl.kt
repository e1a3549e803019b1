/*
 * Builds a QR code data URL from the request's params string and returns it to the web page.
 * QRCode.dataUrl reports through the callback. On success, the result is serialized to JSON and
 * resolved; failures are rejected. Progress events go only to the base callback and are not
 * forwarded to the page.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.QRCode
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil

/**
 * 二维码base64
 */
internal class QrCodeDataUrl(private val webView: BaseWebView, private val body: JsonObject, private val sessionId: Int) : () -> Unit {

    // 执行调用
    override fun invoke() {

        // 生成二维码
        QRCode.dataUrl(GsonUtil.getString(body["params"]), CallbackManager.build(object : CallbackManager.Callback {
            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "qrcode.base64 success ${Gson().toJson(result)}")
                // The result is sent as its Gson JSON text rather than as the raw object. For
                // example, a String result abc becomes "abc" with quotes, and a null result
                // becomes null.
                webView.sendResolveResult(sessionId, Gson().toJson(result))
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "qrcode.base64 fail code: $code message: $message")
                webView.sendRejectResult(sessionId, code, message)
            }
        }))
    }
}
