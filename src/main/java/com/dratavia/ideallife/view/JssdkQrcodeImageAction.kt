/*
 * Decodes a QR code from an image named by the params string and passes the outcome to a callback
 * that answers the page session.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.QRCode
import com.sollenia.base.util.GsonUtil

class JssdkQrcodeImageAction(
    val view: BaseWebView,
    val body: JsonObject,
    val sessionId: Int
): () -> Unit {
    override fun invoke() {
        QRCode.image(GsonUtil.getString(body["params"]), CallbackManager.build(JssdkQrcodeImageCallback(this)))
    }
}
