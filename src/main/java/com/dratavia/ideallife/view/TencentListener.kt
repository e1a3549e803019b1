/*
 * Logs each outcome of a Tencent SDK UI call under the web view's tag: completion with its
 * response, cancellation, or error. It takes no other action.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class TencentListener: IUiListener {
    override fun onComplete(response: Any?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onComplete $response")
    }

    override fun onCancel() {
        LogUtil.i(BaseWebView.TAG, "TencentListener onCancel")
    }

    override fun onError(error: UiError?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onError $error")
    }
}
