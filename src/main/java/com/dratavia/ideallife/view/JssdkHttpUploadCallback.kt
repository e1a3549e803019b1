/*
 * Logs the upload's end and forwards it to its page session, resolving with the result on success
 * and rejecting with code and message on failure.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkHttpUploadCallback(private val outer: JssdkHttpUploadAction) : CallbackManager.Callback {
    /**
     * Progress only reaches the interface default, so the page sees no upload progress.
     */
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "http.upload fail code: $code message: $message")
        outer.view.sendRejectResult(outer.sessionId, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "http.upload success " + result)
        outer.view.sendResolveResult(outer.sessionId, result)
    }
}
