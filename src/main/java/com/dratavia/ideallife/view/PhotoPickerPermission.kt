/*
 * Shows a privacy permission prompt and then runs the image picker for a web page request. The
 * permission key comes from the request's params and is passed to both PrivacyPermissionUtils and
 * AlbumHelper.picker. When "allowEdit" is true, a successful pick is not answered right away.
 * Instead, the sessionId is stored in mActionSessionIdMap under "photo.picker" and the first
 * picked image goes to goToCrop. Any other outcome is answered at once with the same sessionId.
 */
package com.dratavia.ideallife.view

import com.github.salomonbrys.kotson.contains
import com.google.gson.JsonObject
import com.dratavia.module_common_business.utils.AlbumHelper
import com.dratavia.module_common_business.utils.PrivacyPermissionUtils
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil

/**
 * 申请权限后选择图片
 * */
internal class PhotoPickerPermission(private val webView: BaseWebView, private val body: JsonObject, private val sessionId: Int) : () -> Unit {

    // 执行调用
    override fun invoke() {

        // This default is used when params is missing or has no "permission" key; otherwise the
        // key's value must be a JSON primitive, or asString throws.
        var permission = "camera_0"
        val jobj = GsonUtil.getJsonObject(body["params"])
        jobj?.let {
            if (it.contains("permission")) {
                permission = it["permission"].asString
            }
        }

        // The first block is empty; only the second block starts the picker, so picking happens
        // only on the path that runs that block.
        PrivacyPermissionUtils.showPrivacyPermission(permission, webView.mActivity!!, {}, {
            // 获得图片选择传入的参数
            AlbumHelper.picker(webView.mActivity!!, GsonUtil.getJsonObject(body["params"]), CallbackManager.build(object : CallbackManager.Callback {
                override fun onSuccess(result: Any?) {
                    // This reads the request's params again; if "params" is missing or not an
                    // object, asJsonObject throws, and the catch below handles it.
                    val params = body["params"].asJsonObject
                    try {
                        if (params.has("allowEdit")) {
                            if (params["allowEdit"].asBoolean) {
                                // Example: the result {"list":[{"img":"/a.jpg"}]} with allowEdit
                                // true leads to goToCrop("/a.jpg"). A result that is not a
                                // JsonObject falls through, and no reply is sent.
                                result?.apply {
                                    if (this is JsonObject) {
                                        val picList = this["list"].asJsonArray
                                        if (!picList.isJsonArray) return
                                        picList.asJsonArray.run {
                                            // When the list is empty, nothing is stored and no
                                            // crop starts, so this session gets no reply from this
                                            // path.
                                            if (this.isJsonNull || size() <= 0) {
                                                return@run
                                            }
                                            val picModel = get(0).asJsonObject
                                            val filePath = picModel["img"].asString
                                            // 保存sessionId
                                            webView.mActionSessionIdMap["photo.picker"] = sessionId
                                            webView.goToCrop(filePath)
                                        }
                                    }
                                }
                            } else { // 如果不需要编辑
                                LogUtil.i(BaseWebView.TAG, "photo.picker success $result")
                                webView.sendResolveResult(sessionId, result)
                            }
                        } else {
                            // Without an "allowEdit" key, the raw result is resolved, the same as
                            // when allowEdit is false, but nothing is logged.
                            webView.sendResolveResult(sessionId, result)
                        }
                    } catch (ex: Exception) {
                        // An exception from any lookup above is only printed, and no resolve or
                        // reject is sent for this session.
                        ex.printStackTrace()
                    }

                }

                override fun onFailed(code: String, message: String) {
                    LogUtil.i(BaseWebView.TAG, "photo.picker fail code: $code message: $message")
                    webView.sendRejectResult(sessionId, code, message)
                }

                override fun onProgress(progress: Int, code: String, message: String) {
                    LogUtil.i(BaseWebView.TAG, "photo.picker progress progress: $progress\" code: $code message: $message")
                    webView.sendProgress(sessionId, progress, code, message)
                }
            }), permission)
        })
    }
}
