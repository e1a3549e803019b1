package com.dratavia.ideallife.view

class BaseWebViewHandleJssdkAction2(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        Thread(BaseWebViewHandleJssdkAction2Runnable(this)).start()
    }
}
