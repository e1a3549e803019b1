/*
 * Runs the page's AI request. It takes the params object from the message body and starts Ai with
 * a callback that answers the page's session.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.ideallife.ai.Ai
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil

class JssdkAiAction(
    val view: BaseWebView,
    val body: JsonObject,
    val sessionId: Int
): () -> Unit {
    override fun invoke() {
        val params = GsonUtil.getJsonObject(body["params"])
        Ai.start(view.mActivity!!, params, CallbackManager.build(JssdkAiCallback(this)))
    }
}
