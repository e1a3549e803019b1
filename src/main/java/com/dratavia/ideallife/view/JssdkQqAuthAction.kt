/*
 * Starts a server-side QQ login with scope "all", one login at a time.
 */
package com.dratavia.ideallife.view

import com.sollenia.base.manager.CallbackManager

//qq.auth
class JssdkQqAuthAction(val view: BaseWebView, private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        // Without a Tencent client the request fails with no permission.
        if (view.mTencent == null) {
            CallbackManager.errNoPermission(view.buildDefaultCallback(sessionId))
            return
        }
        // A value of zero or more marks a login in flight, so a second request gets busy until the
        // listener resets it to -1.
        if (view.mTencentLoginSessionId >= 0) {
            CallbackManager.errBusy(view.buildDefaultCallback(sessionId))
            return
        }
        // Stored before the login starts so the listener answers this session.
        view.mTencentLoginSessionId = sessionId
        view.mTencent!!.loginServerSide(view.mActivity, "all", JssdkQqAuthListener(this))
    }
}
