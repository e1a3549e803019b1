/*
 * Shows a consent dialog naming the requesting app and answers callbackId through CallbackManager.
 * Allowing forwards params to getAuthCode and relays its success or failure, and refusing reports
 * a cancel; the dialog can't be dismissed any other way.
 */
package com.dratavia.ideallife.utils

import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.google.gson.JsonObject
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.base.manager.CallbackManager

/** A mini app's "app.authorize": the user consents, then the main web page issues the auth code. */
object AuthUtils {

    fun dealAuth(view: BaseWebView, params: JsonObject, activity: AppCompatActivity?, callbackId: Int) {
        // Without an activity no dialog can be shown, so the request fails as not ready.
        if (activity == null) {
            CallbackManager.errNotReady(callbackId)
            return
        }
        // A missing, JSON null or non-primitive applyName falls back to the fixed default label.
        val name = params.get("applyName")?.takeIf { it.isJsonPrimitive }?.asString ?: "该应用"
        AlertDialog.Builder(activity)
                .setMessage("$name 申请获取你的登录信息")
                .setPositiveButton("允许") { _, _ ->
                    CommonBusinessUtils.getAuthCode(params, object : CallbackManager.Callback {
                        override fun onSuccess(result: Any?) = CallbackManager.success(callbackId, result)
                        override fun onFailed(code: String, message: String) = CallbackManager.fail(callbackId, code, message)
                    })
                }
                .setNegativeButton("拒绝") { _, _ -> CallbackManager.cancel(callbackId) }
                .setCancelable(false)
                .show()
    }
}
