package com.dratavia.ideallife.view

import com.sollenia.base.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * Listener for the Tencent SDK that only logs completion, cancel and error, and sends nothing back
 * to the page.
 */
class TencentListener: IUiListener {
    override fun onComplete(p0: Any?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onComplete $p0")
    }

    override fun onCancel() {
        LogUtil.i(BaseWebView.TAG, "TencentListener onCancel")
    }

    override fun onError(p0: UiError?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onError $p0")
    }
}
