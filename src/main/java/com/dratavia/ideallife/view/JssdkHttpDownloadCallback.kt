/*
 * Logs each download event and forwards it to the same page session. Success resolves with the
 * result, failure rejects with code and message, and each progress step is sent on through
 * sendProgress.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkHttpDownloadCallback(private val outer: JssdkHttpDownloadAction) : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "http.download success " + result)
        outer.view.sendResolveResult(outer.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "http.download fail code: $code message: $message")
        outer.view.sendRejectResult(outer.sessionId, code, message)
    }

    /**
     * Unlike the upload callback, progress reaches the page here.
     */
    override fun onProgress(progress: Int, code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "http.download progress " + "progress: $progress\" code: $code message: $message")
        outer.view.sendProgress(outer.sessionId, progress, code, message)
    }
}
