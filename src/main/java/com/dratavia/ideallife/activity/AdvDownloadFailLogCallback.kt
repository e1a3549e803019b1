/*
 * CallbackManager callback that turns only download failures into an info log line. For example,
 * code "500" with message "timeout" logs "http.download fail code: 500 message: timeout".
 */
package com.dratavia.ideallife.activity

import com.dratavia.ideallife.view.BaseWebView
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

/**
 * 通用回调
 */
internal class AdvDownloadFailLogCallback:CallbackManager.Callback{

    override fun onSuccess(result: Any?) {}

    /**
     * Download failures are only logged under the web view tag. Success and progress are ignored
     * on purpose.
     */
    override fun onFailed(code: String, message: String) {
        LogUtil.i(
            BaseWebView.TAG,
            "http.download fail code: $code message: $message"
        )
    }

    override fun onProgress(progress: Int, code: String, message: String) {}
}
