/*
 * Registers a CallbackManager callback that only logs, writing successful results as Gson JSON and
 * failures with their code and message, and returns the Int that build gives back.
 */
package com.dratavia.module_common_business.utils

import com.google.gson.Gson
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

object CallBackUtil {
    val TAG:String = "CallBackUtil"
    fun buildDefaultCallback(sessionId: Int): Int {
        return CallbackManager.build(object : CallbackManager.Callback {
            override fun onProgress(progress: Int, code: String, message: String) {
                // The interface's default progress handling is kept.
                super.onProgress(progress, code, message)
            }

            override fun onSuccess(result: Any?) {
                LogUtil.i(TAG,"buildDefaultCallback success ${Gson().toJson(result)}")
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(TAG,"buildDefaultCallback fail code: $code message: $message")
            }
        })
    }

}
