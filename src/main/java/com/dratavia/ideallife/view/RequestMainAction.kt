/*
 * Forwards a request from this web view to the main web view and relays the answer back under this
 * request's sessionId. The caller's group name is passed along as {"group": name} together with
 * the raw params. If no main view is registered, the request is rejected with ERR_SYSTEM and a
 * message that the main application is unavailable.
 */
package com.dratavia.ideallife.view

import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager

/**
 * 请求主应用执行
 */
internal class RequestMainAction(private val webView: BaseWebView, private val action: String,
                                 private val body: JsonObject, private val sessionId: Int) : () -> Unit {

    // 执行调用
    override fun invoke() {

        // 检查主应用是否存在
        val main = WebViewManager.getMain()
        if (main != null) {
            main.requestExec(action, jsonObject("group" to webView.mGroup.name),
                    body["params"], object : CallbackManager.Callback {
                // Progress from the main view only reaches the base callback and is never sent on
                // to this page.
                override fun onProgress(progress: Int, code: String, message: String) {
                    super.onProgress(progress, code, message)
                }

                override fun onSuccess(result: Any?) {
                    webView.sendResolveResult(sessionId, result)
                }

                override fun onFailed(code: String, message: String) {
                    webView.sendRejectResult(sessionId, code, message)
                }
            })
        } else {
            webView.sendRejectResult(sessionId, "ERR_SYSTEM", "主应用当前不可用")
        }
    }
}
