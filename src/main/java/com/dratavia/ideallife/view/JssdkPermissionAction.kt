/*
 * Shows a privacy permission prompt and, through it, scans a QR code with the camera for the page.
 * The permission name comes from params, and the scan result or error is sent back to the page
 * session.
 */
package com.dratavia.ideallife.view

import com.github.salomonbrys.kotson.contains
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.module_common_business.utils.PrivacyPermissionUtils
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.QRCode
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil

class JssdkPermissionAction(
    val view: BaseWebView,
    val body: JsonObject,
    val sessionId: Int
): () -> Unit {
    override fun invoke() {
        val jobj = GsonUtil.getJsonObject(body["params"])
        // Default used when params is absent or has no permission key.
        var permission = "camera_0"
        if (jobj != null) {
            if (jobj.contains("permission")) {
                permission = jobj["permission"].asString
            }
        }

        // Only the second lambda does work: when PrivacyPermissionUtils runs it, the camera
        // scanner opens.
        PrivacyPermissionUtils.showPrivacyPermission(permission, view.mActivity!!, {}, {
            QRCode.camera(view.mActivity!!, CallbackManager.build(object : CallbackManager.Callback {
                override fun onProgress(progress: Int, code: String, message: String) {
                    super.onProgress(progress, code, message)
                }

                override fun onSuccess(result: Any?) {
                    LogUtil.i(BaseWebView.TAG, "qrcode.camera success ${Gson().toJson(result)}")
                    // The result is serialized and parsed again, so the page gets a JsonObject
                    // rather than the native object.
                    view.sendResolveResult(sessionId, Gson().fromJson(Gson().toJson(result), JsonObject::class.java))
                }

                override fun onFailed(code: String, message: String) {
                    LogUtil.i(BaseWebView.TAG, "qrcode.camera fail code: $code message: $message")
                    view.sendRejectResult(sessionId, code, message)
                }
            }))
        }
    )
    }
}
