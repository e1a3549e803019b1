/*
 * Normalizes the request's params with fixJsonObjectParams and passes them to ZipUtil.unzip,
 * together with a callback id built from UnzipCallback for this action.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.ZipUtil

class JssdkUnzipAction(val view: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        var params = view.fixJsonObjectParams(body.get("params"))
        ZipUtil.unzip(params,CallbackManager.build(UnzipCallback(this)))
    }
}
