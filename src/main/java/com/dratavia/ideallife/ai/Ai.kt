/*
 * Launches AiActivity with the scan type and the caller's callback id as extras; the type falls
 * back to QRCODE_CAMERA only when no params object is passed.
 */
package com.dratavia.ideallife.ai

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.sollenia.base.util.GsonUtil

object Ai {

    fun start(context: Context, params: JsonObject?, callbackId: Int) {
        var type = "QRCODE_CAMERA"
        if (params != null) {
            type = GsonUtil.getString(params["type"])
        }

        val zxingAction = Intent(context, AiActivity::class.java)
        zxingAction.putExtra("EXTRA_TYPE", type)
        zxingAction.putExtra("EXTRA_CALLBACK_ID", callbackId)
        context.startActivity(zxingAction)
    }
}
