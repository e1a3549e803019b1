/*
 * Registers one bridge handler per HandlerConfig name on the given web view, using three local
 * helpers. on wraps a Kotlin lambda in a BridgeHandler, json parses the page's data leniently, and
 * jssdk forwards data to the web view's own jssdk action handling. Navigation handlers open routes
 * of the virtual web page or a LinkActivity. Value handlers answer through the CallBackFunction.
 * The pay, map and share handlers reuse the jssdk path or an activity.
 */
package com.dratavia.ideallife.func

import android.app.Activity
import android.content.Context
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.config.HandlerConfig
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.jsbridge.BridgeHandler
import com.dratavia.module_common_business.jsbridge.CallBackFunction
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.helper.ShareHelper

/**
 * The "ruxin://" bridge handlers (HandlerConfig names) of one web view. Pay and map calls go the
 * same way as their jssdk actions ("app.callWeiXinPay", "app.callAliPay", "app.callGaoDeMap").
 */
fun registerRuxinJsHanlder(webView: BaseWebView, context: Context) {
    // Adapts a (data, callback) lambda to the BridgeHandler interface, always with an empty first
    // argument to registerHandler.
    fun on(name: String, handler: (String, CallBackFunction) -> Unit) =
            webView.registerHandler("", name, object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) = handler.invoke(data, function)
            })

    // Never throws. Malformed text, or JSON that is not an object (for example "abc" or "[1]"),
    // yields an empty JsonObject.
    fun json(data: String): JsonObject =
            try { JsonParser().parse(data).asJsonObject } catch (e: Exception) { JsonObject() }

    fun jssdk(action: String, data: String) {
        // The parsed data is nested under "params". For example, {"a":1} becomes
        // {"params":{"a":1}}.
        webView.handleJssdkAction(action, -1, jsonObject("params" to json(data)))
    }

    on(HandlerConfig.HANDLER_CALL_TO_COMPLETE) { _, _ -> CommonBusinessUtils.navigatorVirtualWeb(context, "/perfectInfo") }
    on(HandlerConfig.HANDLER_LOGIN) { _, _ -> CommonBusinessUtils.navigatorVirtualWeb(context, "/login") }
    on(HandlerConfig.HANDLER_CALL_TO_ACTIVITYLIST) { _, _ -> CommonBusinessUtils.navigatorVirtualWeb(context, "/activityList") }
    // This handler and the next post the same event type, so both bridge names trigger the same
    // listeners.
    on(HandlerConfig.HANDLER_CALL_TO_POSTLIST) { _, _ -> RxBusHelper.post(BaseEvent.withType("ruxin_load_more")) }
    on(HandlerConfig.HANDLER_CALL_COMMUNITY_HOME) { _, _ -> RxBusHelper.post(BaseEvent.withType("ruxin_load_more")) }
    on(HandlerConfig.HANDLER_CALL_PUSH_WEBVIEW) { data, _ -> LinkActivity.show(context, json(data), -1) }
    // hideNavBar is set to true on the parsed object, replacing any value the page sent.
    on(HandlerConfig.HANDLER_CALL_PUSH_WEBVIEW_WITHOUT_NAV) { data, _ ->
        LinkActivity.show(context, json(data).apply { addProperty("hideNavBar", true) }, -1)
    }
    // Called with no arguments, the callback only acknowledges the bridge call.
    on(HandlerConfig.HANDLER_CALL_NAVBAR_RIGHT) { _, function -> function.onCallBack() }
    on(HandlerConfig.HANDLER_GET_APPVERSION) { _, function -> function.onCallBack(GtFutureLife.versionName) }
    // Prefers the web view's activity, then the context if it is an Activity. If neither exists,
    // nothing is finished.
    on(HandlerConfig.HANDLER_POP_APP_WEBPAGE) { _, _ -> (webView.mActivity ?: context as? Activity)?.finish() }
    on(HandlerConfig.HANDLER_GET_APP_LOCATION) { _, function ->
        val location = AppConfig.aLocation
        // With no known location, all three answers are empty strings. Otherwise latitude and
        // longitude are sent as text.
        function.onCallBack("${location?.latitude ?: ""}", "${location?.longitude ?: ""}", location?.address ?: "")
    }
    on(HandlerConfig.HANDLER_CALL_AMAP) { data, _ -> jssdk("app.callGaoDeMap", data) }
    on(HandlerConfig.HANDLER_CALL_WECHAT_PAY) { data, function ->
        webView.asyncCallback[HandlerConfig.HANDLER_CALL_WECHAT_PAY] = function
        jssdk("app.callWeiXinPay", data)
    }
    on(HandlerConfig.HANDLER_CALL_ALIPAY) { data, _ -> jssdk("app.callAliPay", data) }
    // Sharing needs an Activity. With none available, the call is dropped.
    on(HandlerConfig.HANDLER_CALL_SHARE) { data, _ ->
        (webView.mActivity ?: context as? Activity)?.let { ShareHelper.picker(it, json(data), -1) }
    }
}
