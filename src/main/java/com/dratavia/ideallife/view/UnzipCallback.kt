/*
 * Reports the end of an unzip operation back to the web page that asked for it. It reads the
 * target view and sessionId from the JssdkUnzipAction it was built with. Success resolves with the
 * raw result and failure rejects with its code; progress is not forwarded.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

/**
 * 解压缩成功失败
 */
internal class UnzipCallback(private val handler: JssdkUnzipAction) : CallbackManager.Callback {

    // 执行调用
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    // 执行调用
    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "unzip success $result")
        handler.view.sendResolveResult(handler.sessionId, result)
    }

    // 执行调用
    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "unzip fail code: $code message: $message")
        handler.view.sendRejectResult(handler.sessionId, code, message)
    }
}
