/*
 * Opens the camera for a web page request and sends its outcome back to the page. Invoking the
 * object passes the hosting activity and the request's "params" object to AlbumHelper.camera. Its
 * callback logs each event, then forwards success, failure and progress through sendResolveResult,
 * sendRejectResult and sendProgress. Each reply carries this request's sessionId.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.module_common_business.utils.AlbumHelper
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil

/**
 * 拍照
 */
internal class CameraCapture(private val webView: BaseWebView, private val body: JsonObject, private val sessionId: Int) : () -> Unit {

    // 执行调用
    override fun invoke() {
        // The !! on mActivity throws if the view has no activity, and then nothing is sent back
        // for this session.
        AlbumHelper.camera(webView.mActivity!!, GsonUtil.getJsonObject(body["params"]), CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "photo.camera success $result")
                webView.sendResolveResult(sessionId, result)
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.camera fail code: $code message: $message")
                webView.sendRejectResult(sessionId, code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.camera progress progress: $progress\" code: $code message: $message")
                webView.sendProgress(sessionId, progress, code, message)
            }
        }))
    }
}
