/*
 * Turns an OkHttp upload result into a CallbackManager outcome. Transport failures and non-2xx
 * codes report ERR_NETWORK, with the status code when there is one. A successful response passes
 * its whole body as a string to success, and a read error goes to errSystem.
 */
package com.dratavia.module_common_business.utils

import com.sollenia.base.manager.CallbackManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class UploadCallback(private val callbackId: Int) : Callback {


    override fun onFailure(call: Call, e: IOException) {
        CallbackManager.fail(callbackId, "ERR_NETWORK", "")
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            CallbackManager.fail(callbackId, "ERR_NETWORK", response.code().toString())
            return
        }
        try {
            CallbackManager.success(callbackId, response.body()!!.string())
        }catch (e:Exception) {
            CallbackManager.errSystem(callbackId, e.message.toString())
        }
    }
}
