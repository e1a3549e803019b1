/*
 * Re-parses the request's params as a JsonObject and starts AuthUtils.dealAuth with a callback id
 * registered for JssdkAppAuthorizeCallback, so the consent outcome returns to this sessionId.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.utils.AuthUtils
import com.sollenia.base.manager.CallbackManager

class JssdkAppAuthorizeAction(val view: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val params = GsonUtils.fromJson2<JsonObject>(body.get("params").toString(), JsonObject::class.java)
        AuthUtils.dealAuth(view, params, view.mActivity, CallbackManager.build(JssdkAppAuthorizeCallback(this)))
    }
}
