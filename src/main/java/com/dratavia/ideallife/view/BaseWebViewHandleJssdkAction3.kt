package com.dratavia.ideallife.view

class BaseWebViewHandleJssdkAction3(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        Thread(BaseWebViewHandleJssdkAction3Runnable(this)).start()
    }
}
