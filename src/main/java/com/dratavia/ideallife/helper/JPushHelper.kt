/*
 * Wraps the push SDK: a one-time initialize, plus an alias call that allows only one pending alias
 * operation and reports its result through CallbackManager ids. The nested receiver gets SDK
 * callbacks and updates the shared connection flag. It finishes the pending alias callback. It
 * forwards custom messages and notifications to the main BaseWebView as JSON and posts matching
 * events on RxBusHelper. initialize must run, and the SDK must report a connection, before alias
 * can succeed.
 */
package com.dratavia.ideallife.helper

import android.content.Context
import android.content.Intent

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.ideallife.BuildConfig
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.LogUtil

object JPushHelper {
    val TAG = JPushHelper::class.java.simpleName
    const val SEQ_MAIN = 0
    private var mIsInited = false
    private var mIsConnected = false
    private var mIsRegistered = false
    /**
     * The callback id of the alias operation in flight; -1 means none is pending. alias sets it,
     * and onAliasOperatorResult clears it.
     */
    private var mRegisterCallbackId = -1
    /**
     * Runs only on the first call. Later calls return at once, even with a different agree value.
     * Collection consent is set before JPushInterface.init so the SDK starts with it.
     */
    fun initialize(context: Context, agree: Boolean) {
        if (mIsInited) return
        mIsInited = true
        JCollectionAuth.setAuth(context, agree)
        JPushInterface.setDebugMode(BuildConfig.DEBUG)
        JPushInterface.init(context)
    }

    /**
     * Synchronized so that two concurrent alias calls cannot both see -1 and both claim
     * mRegisterCallbackId.
     */
    @Synchronized
    fun alias(context: Context, alias: String, callbackId: Int) {
        LogUtil.i(TAG, "alias $alias")
        if (!assertState(callbackId)) return
        // A second request while one is pending fails with errBusy until the receiver resets the
        // id to -1.
        if (mRegisterCallbackId >= 0) {
            CallbackManager.errBusy(callbackId, "正在处理")
            return
        }
        mRegisterCallbackId = callbackId

        // An empty alias removes the current alias rather than setting an empty one. Both calls
        // use sequence SEQ_MAIN.
        if (alias.isNotEmpty())
            JPushInterface.setAlias(context, SEQ_MAIN, alias)
        else
            JPushInterface.deleteAlias(context, SEQ_MAIN)
    }

    /**
     * Checks initialization before connection, so a caller before initialize gets errNotReady
     * rather than errOffline. mIsConnected changes only in the receiver's onConnected.
     */
    private fun assertState(callbackId: Int): Boolean {
        if (!mIsInited) {
            CallbackManager.errNotReady(callbackId, "极光sdk正在初始化")
            return false
        }
        if (!mIsConnected) {
            CallbackManager.errOffline(callbackId, "极光sdk当前离线")
            return false
        }
        return true
    }


    class MrJPushMessageReceiver : JPushMessageReceiver() {
        override fun onRegister(context: Context?, registrationId: String?) {
            LogUtil.i(TAG, "onRegister p1: $registrationId")
            super.onRegister(context, registrationId)
            JPushHelper.mIsRegistered = true
        }

        override fun onConnected(context: Context?, connected: Boolean) {
            LogUtil.i(TAG, "onConnected p1: $connected")
            super.onConnected(context, connected)
            // Follows every connection change, so after a disconnect alias calls fail with
            // errOffline until the SDK reconnects.
            JPushHelper.mIsConnected = connected
        }


        override fun onMessage(context: Context?, msg: CustomMessage?) {
            LogUtil.i(TAG, "onMessage p1: $msg")
            super.onMessage(context, msg)
            try {
                // Forwarded only when the main web view is a BaseWebView. The SDK message is
                // serialized with Gson and parsed back as a JsonObject, so the page gets its
                // fields as JSON.
                val webView = WebViewManager.getMain() as? BaseWebView
                if (webView != null) {
                    val msgObj = Gson().fromJson<JsonObject>(Gson().toJson(msg))
                    webView.onJPushMessage(msgObj)
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, e.message)
            }
        }

        override fun onCommandResult(context: Context?, msg: CmdMessage?) {
            LogUtil.i(TAG, "onCommandResult p1: $msg")
            super.onCommandResult(context, msg)
        }

        override fun onAliasOperatorResult(context: Context?, msg: JPushMessage?) {
            LogUtil.i(TAG, "onAliasOperatorResult p1: $msg")
            super.onAliasOperatorResult(context, msg)
            // With a result present, errorCode 0 reports success with the alias. Any other code
            // fails with "ERR_SDK_" plus the code, for example 5 gives "ERR_SDK_5". The id is then
            // reset so the next alias call is accepted.
            if (msg != null) {
                if (msg.errorCode == 0)
                    CallbackManager.success(JPushHelper.mRegisterCallbackId, msg.alias)
                else
                    CallbackManager.fail(JPushHelper.mRegisterCallbackId, "ERR_SDK_${msg.errorCode}")
                JPushHelper.mRegisterCallbackId = -1
            }
        }

        override fun onCheckTagOperatorResult(context: Context?, msg: JPushMessage?) {
            LogUtil.i(TAG, "onCheckTagOperatorResult p1: $msg")
            super.onCheckTagOperatorResult(context, msg)
        }

        override fun onMobileNumberOperatorResult(context: Context?, msg: JPushMessage?) {
            LogUtil.i(TAG, "onMobileNumberOperatorResult p1: $msg")
            super.onMobileNumberOperatorResult(context, msg)
        }

        override fun onTagOperatorResult(context: Context?, msg: JPushMessage?) {
            LogUtil.i(TAG, "onTagOperatorResult p1: $msg")
            super.onTagOperatorResult(context, msg)
        }

        override fun onNotifyMessageArrived(context: Context?, msg: NotificationMessage?) {
            LogUtil.i(TAG, "onNotifyMessageArrived p1: $msg")
            super.onNotifyMessageArrived(context, msg)
            try {
                val webView = WebViewManager.getMain() as? BaseWebView
                if (webView != null) {
                    val msgObj = Gson().fromJson<JsonObject>(Gson().toJson(msg))
                    webView.onJPushNotification(msgObj)
                }

                // The event is posted even when no web view exists. The extras are attached under
                // "data" only when they are non-null, so subscribers may get an event with no
                // params.
                val e = BaseEvent.withType("commonquery_message_count")
                val p = HashMap<String, Any>()
                val extra = msg?.notificationExtras
                if (extra != null) {
                    p["data"] = extra
                    e.setParams(p)
                }
                RxBusHelper.post(e)
            } catch (e: Exception) {
                LogUtil.e(TAG, e.message)
            }
        }

        override fun onNotifyMessageDismiss(context: Context?, msg: NotificationMessage?) {
            LogUtil.i(TAG, "onNotifyMessageDismiss p1: $msg")
            super.onNotifyMessageDismiss(context, msg)
        }

        override fun onNotifyMessageOpened(context: Context?, msg: NotificationMessage?) {
            LogUtil.i(TAG, "onNotifyMessageOpened p1: $msg")
            // The app is brought to the front before the SDK's default handling and before the web
            // view is told about the open.
            if (context != null) {
                CommonBusinessUtils.setTopApp(context)
            }
            super.onNotifyMessageOpened(context, msg)
            try {
                val webView = WebViewManager.getMain() as? BaseWebView
                if (webView != null) {
                    val msgObj = Gson().fromJson<JsonObject>(Gson().toJson(msg))
                    webView.onJPushNotificationOpen(msgObj)
                }
                val extra = msg?.notificationExtras
                // Unlike the arrival handler, the event is posted only when the extras are
                // non-null and non-empty.
                if (!extra.isNullOrEmpty()) {
                    val e = BaseEvent.withType("commonjpush_receive")
                    val p = HashMap<String, Any>()
                    p["data"] = extra
                    e.setParams(p)

                    RxBusHelper.post(e)
                }

            } catch (e: Exception) {
                LogUtil.e(TAG, e.message)
            }
        }

        override fun onMultiActionClicked(context: Context?, intent: Intent?) {
            LogUtil.i(TAG, "onMultiActionClicked")
            super.onMultiActionClicked(context, intent)
        }

    }
}
