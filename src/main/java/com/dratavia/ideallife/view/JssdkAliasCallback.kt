/*
 * Reports the alias outcome to the page session: success resolves, and failure rejects with the
 * given code and message.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkAliasCallback(
    private val action: JssdkAliasAction
): CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "JPushHelper.alias success ${Gson().toJson(result)}")
        // The result is sent in its string form; a null result becomes the text "null" through
        // Kotlin's nullable toString.
        action.view.sendResolveResult(action.sessionId, result.toString())
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "JPushHelper.alias fail code: $code message: $message")
        action.view.sendRejectResult(action.sessionId, code, message)
    }
}
