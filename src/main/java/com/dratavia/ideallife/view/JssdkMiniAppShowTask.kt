/*
 * Opens a mini app through MiniAppActivity with the request's params, the sandbox path resolved
 * from the {SANDBOX} placeholder, and a default callback bound to sessionId.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.ideallife.activity.MiniAppActivity
import com.sollenia.base.util.GsonUtil

class JssdkMiniAppShowTask(val view: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        MiniAppActivity.Companion.show(view.context, GsonUtil.getJsonObject(body.get("params")), view.fixPath("{SANDBOX}"), view.buildDefaultCallback(sessionId))
    }
}
