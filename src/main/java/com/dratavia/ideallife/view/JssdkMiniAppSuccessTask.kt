/*
 * Builds the default callback for sessionId and reports success to it at once with a fixed
 * message, doing no other work.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkMiniAppSuccessTask(private val view: BaseWebView, private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val callbackId = view.buildDefaultCallback(sessionId)
        CallbackManager.success(callbackId, "call native page success")
        LogUtil.d(BaseWebView.TAG, "")
    }
}
