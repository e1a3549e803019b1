package com.dratavia.ideallife.view

import com.dratavia.ideallife.helper.WechatHelper
import com.sollenia.base.manager.CallbackManager

//wechat.auth
class BaseWebViewHandleJssdkAction20(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        WechatHelper.auth(CallbackManager.build(BaseWebViewHandleJssdkAction20Callback(this)))
    }
}
