/*
 * Ends a pending QQ login. Each outcome answers the session held in mTencentLoginSessionId and
 * then sets it to -1, which lets the next qq.auth request through. Completion and error also
 * cancel the login timeout timer.
 */
package com.dratavia.ideallife.view

import com.github.salomonbrys.kotson.jsonObject
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

import org.json.JSONObject

class JssdkQqAuthListener(private val outer: JssdkQqAuthAction) : IUiListener {
    override fun onComplete(value: Any?) {
        LogUtil.i(BaseWebView.TAG, "qq.auth onComplete " + value)
        TimerManager.cancel(outer.view.mTencentLoginTimeoutId)
        try {
            // A non-JSONObject value or a missing openid or access_token throws here, and the
            // catch turns it into an ERR_SDK rejection carrying the exception's message.
            val json = value as JSONObject
            val result = jsonObject(
                "openId" to json.getString("openid"),
                "accessToken" to json.getString("access_token")
            )
            outer.view.sendResolveResult(outer.view.mTencentLoginSessionId, result)
        } catch (e: Exception) {
            outer.view.sendRejectResult(outer.view.mTencentLoginSessionId, "ERR_SDK", e.message ?: "")
        }
        // Reset only after the answer is sent, because the send reads the stored session id.
        outer.view.mTencentLoginSessionId = -1
    }

    override fun onCancel() {
        LogUtil.i(BaseWebView.TAG, "qq.auth onCancel")
        // Rejected with code CANCEL and a fixed user-facing message.
        outer.view.sendRejectResult(outer.view.mTencentLoginSessionId, "CANCEL", "用户取消")
        outer.view.mTencentLoginSessionId = -1
    }

    override fun onError(error: UiError?) {
        LogUtil.i(BaseWebView.TAG, "qq.auth onError " + error)
        TimerManager.cancel(outer.view.mTencentLoginTimeoutId)
        outer.view.sendRejectResult(outer.view.mTencentLoginSessionId, "ERR_SDK", error?.errorMessage ?: "")
        outer.view.mTencentLoginSessionId = -1
    }
}
