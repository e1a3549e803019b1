/*
 * Normalizes the request's params with fixJsonObjectParams and starts OkHttpHelper's download with
 * a callback id for JssdkHttpDownloadCallback, which answers this sessionId.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.module_common_business.utils.OkHttpHelper
import com.sollenia.base.manager.CallbackManager

//http.download
class JssdkHttpDownloadAction(val view: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        var params = view.fixJsonObjectParams(body.get("params"))
        OkHttpHelper.default.download(params, CallbackManager.build(JssdkHttpDownloadCallback(this)))
    }
}
