/*
 * Logs the WeChat auth outcome and forwards it to the page session. Success resolves with the
 * result and failure rejects with code and message, while progress stays with the interface
 * default and never reaches the page.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkWechatAuthCallback(private val outer: JssdkWechatAuthAction) : CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "wechat.auth success " + result)
        outer.view.sendResolveResult(outer.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "wechat.auth fail code: $code message: $message")
        outer.view.sendRejectResult(outer.sessionId, code, message)
    }
}
