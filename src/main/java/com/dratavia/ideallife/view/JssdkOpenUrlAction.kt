/*
 * Handles the page's request to open a URL. It first stores the page's townId as a network header,
 * and it posts a one-shot event when the app-level flag asks for it. It then branches on the URL:
 * links with the wxprogram scheme launch a WeChat mini program and resolve the page at once, and
 * all others go through NavRouter's applet routing. An empty URL ends the call without answering
 * the page.
 */
package com.dratavia.ideallife.view

import android.net.Uri
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.toAppletUri
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class JssdkOpenUrlAction(
    val view: BaseWebView,
    val body: JsonObject,
    val sessionId: Int
): () -> Unit {
    override fun invoke() {
        val params = GsonUtils.fromJson2(body["params"].toString(), JsonObject::class.java)

        // Set before any branch, so the header is in place even when the URL is empty.
        GTNetworkManager.getInstance().addHeader("Shop-townId", params["townId"].asString)

        if (AppConfig.openAppletFromNative) {
            RxBusHelper.post(BaseEvent.withType("commonopen_native_mini_app"))

            // 用完要置为false
            AppConfig.openAppletFromNative = false
        }

        val url = params["url"].asString
        if (!url.isNullOrEmpty()) {
            when {
                url.lowercase().startsWith("wxprogram://") -> {
                    val appId = "YOUR_WECHAT_APP_ID"
                    val api = WXAPIFactory.createWXAPI(view.mActivity, appId)

                    val uri = Uri.parse(url)
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = uri.getQueryParameter("userName")
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    api.sendReq(req)

                    val callbackId = view.buildDefaultCallback(sessionId)
                    CallbackManager.success(callbackId, "call native page success")
                    LogUtil.d(BaseWebView.TAG, "")
                }
                else -> {
                    NavRouter.getInstance().toAppletUri(view.context, params["url"].asString, params.toString(), view as MrWebView, {
                    }, {
                    })
                }
            }
        }
    }
}
