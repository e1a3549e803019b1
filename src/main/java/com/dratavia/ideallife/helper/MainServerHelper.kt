/*
 * Reads an HTTP response body as JSON and returns it on success. Otherwise it reports a failure
 * for the given callback id through CallbackManager and returns null.
 */
package com.dratavia.ideallife.helper

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import okhttp3.Response

object MainServerHelper {
    fun assertResponse(response: Response, callbackId: Int = -1): JsonObject? {
        val result = response.body()?.string()

        if (result == null || result.isEmpty()) {
            CallbackManager.fail(callbackId, "ERR_SERVER_EMPTY")
        }

        try {
            val json = Gson().fromJson<JsonObject>(result!!)
            // A missing code counts as success, so {"msg":"x"} is returned. A code of 5 instead
            // fails with ERR_SERVER_CODE_5 and the msg text.
            val code = json["code"]?.asString ?: "0"
            when (code) {
                "0" -> return json
                else -> CallbackManager.fail(callbackId, "ERR_SERVER_CODE_$code", json["msg"]?.asString ?: "")
            }
        } catch (e: Exception) {
            CallbackManager.fail(callbackId, "ERR_SERVER_FORMAT", e.message ?: "")
        }
        return null
    }
}
