/*
 * Relays the authorization outcome to the page session it was built for. Success resolves with the
 * result, failure rejects with its code and message, and progress stays with the interface
 * default.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager

class JssdkAppAuthorizeCallback(private val outer: JssdkAppAuthorizeAction) : CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onFailed(code: String, message: String) {
        outer.view.sendRejectResult(outer.sessionId, code, message)
    }

    override fun onSuccess(result: Any?) {
        outer.view.sendResolveResult(outer.sessionId, result)
    }
}
