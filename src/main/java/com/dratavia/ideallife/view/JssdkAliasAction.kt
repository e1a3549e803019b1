/*
 * Sets the push alias from the page's params string through JPushHelper, using the hosting
 * activity, and answers the page through a callback keyed by session.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.ideallife.helper.JPushHelper
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil

class JssdkAliasAction(
    val view: BaseWebView,
    val body: JsonObject,
    val sessionId: Int
): () -> Unit {
    override fun invoke() {
        val alias = GsonUtil.getString(body["params"])
        JPushHelper.alias(view.mActivity!!, alias, CallbackManager.build(JssdkAliasCallback(this)))
    }
}
