/*
 * Starts WechatHelper.auth without parameters and routes its outcome through
 * JssdkWechatAuthCallback to this sessionId.
 */
package com.dratavia.ideallife.view

import com.dratavia.ideallife.helper.WechatHelper
import com.sollenia.base.manager.CallbackManager

//wechat.auth
class JssdkWechatAuthAction(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        WechatHelper.auth(CallbackManager.build(JssdkWechatAuthCallback(this)))
    }
}
