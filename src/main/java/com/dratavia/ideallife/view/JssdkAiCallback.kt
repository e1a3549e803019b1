/*
 * Relays the Ai outcome back to the web page for the stored session. Success resolves with the raw
 * result, and failure rejects with the code and message; both are logged first.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkAiCallback(
    private val action: JssdkAiAction
): CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        // Progress is not forwarded to the page.
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "ai.qrcode success ${Gson().toJson(result)}")
        action.view.sendResolveResult(action.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "ai.qrcode fail code: $code message: $message")
        action.view.sendRejectResult(action.sessionId, code, message)
    }
}
