/*
 * Turns the image decode outcome into a page reply for the stored session, resolving with the
 * decoded text or rejecting with the error code and message.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.QRCodeResult
import com.sollenia.base.util.LogUtil

class JssdkQrcodeImageCallback(
    private val action: JssdkQrcodeImageAction
): CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "qrcode.image success ${Gson().toJson(result)}")
        // The decoded text goes to the page as a JsonObject {text}, as qrcode.camera answers.
        action.view.sendResolveResult(action.sessionId, Gson().fromJson(Gson().toJson(QRCodeResult("$result")), JsonObject::class.java))
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "qrcode.image fail code: $code message: $message")
        action.view.sendRejectResult(action.sessionId, code, message)
    }
}
