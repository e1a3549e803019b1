/*
 * Drives the WeChat sign-in flow. initialize creates and registers the SDK client, and auth stores
 * the caller's callback id and a random state before sending an authorization request. handle
 * passes incoming intents to the SDK so its replies reach onResp, which turns each reply into a
 * CallbackManager success or failure; a successful authorization also reaches the optional
 * listener. Calls made before initialize do nothing, because the client is only used through safe
 * calls.
 */
package com.dratavia.ideallife.helper

import android.content.Context
import android.content.Intent
import com.github.salomonbrys.kotson.jsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.security.SecureRandom

object WechatHelper {
    val TAG: String = WechatHelper::class.java.simpleName
    private var mApi: IWXAPI? = null
    /**
     * Callback id of the pending authorization, reset to -1 once onAuth handles a reply.
     */
    private var mAuthCallbackId: Int = -1
    private var mAuthState: String? = null

    /**
     * Draws 16 random bytes and writes each as two hex digits, giving a 32-character state that
     * onAuth compares with the reply.
     */
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        val state = bytes.joinToString("") { "%02x".format(it) }
        mAuthState = state
        return state
    }

    fun initialize(context: Context, applicationId: String) {
        mApi = WXAPIFactory.createWXAPI(context, applicationId, true)
        mApi?.registerApp(applicationId)
    }

    fun handle(activity: IWXAPIEventHandler, intent: Intent) {
        mApi?.handleIntent(intent, activity)
    }

    fun auth(callbackId: Int) {
        mAuthCallbackId = callbackId
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = newAuthState()
        mApi?.sendReq(req)
    }

    /**
     * Does the same as the single-argument auth and also keeps the listener for successful
     * replies; the listener stays set until it is replaced.
     */
    fun auth(callbackId: Int, listener: OnAuthListener) {
        mAuthCallbackId = callbackId
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = newAuthState()
        mApi?.sendReq(req)
        this.listener = listener
    }

    private fun onAuth(response: BaseResp?) {
        try {
            // A reply that is not a SendAuth.Resp throws here and is reported through the catch
            // block.
            val authResponse = (response as SendAuth.Resp)
            val expectedState = mAuthState
            // The state is cleared before the comparison, so each state matches at most one reply.
            mAuthState = null
            if (expectedState == null || authResponse.state != expectedState) {
                CallbackManager.fail(mAuthCallbackId, "ERR_SDK", "SDK发生未知错误")
            } else {
                val json = jsonObject(
                    "code" to authResponse.code,
                    "state" to authResponse.state,
                    "country" to authResponse.country,
                    "lang" to authResponse.lang
                )
                CallbackManager.success(mAuthCallbackId, json)
                listener?.onAuth(response)
            }
        } catch (e: Exception) {
            CallbackManager.fail(mAuthCallbackId, "ERR_SDK", "SDK发生未知错误")
        }
        // Runs after both success and failure, so each callback id is used once.
        mAuthCallbackId = -1
    }

    fun onResp(response: BaseResp?) {
        response?.let {
            LogUtil.i(TAG, "onResp ${it.type} ${it.errCode} ${it.errStr}")
            var callbackId = -1
            when (it.type) {
                // Only type 1 replies are tied to the pending auth callback, and a type 1 success
                // goes to onAuth. Any other reply is reported below with callback id -1.
                1 -> {
                    when (it.errCode) {
                        0 -> {
                            onAuth(it)
                            return
                        }
                        else -> {
                            callbackId = mAuthCallbackId
                        }
                    }
                }
            }
            //错误码 Reason
            when (it.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED ->
                    CallbackManager.fail(callbackId, "ERR_NOT_AUTH", "拒绝授权")
                BaseResp.ErrCode.ERR_COMM ->
                    CallbackManager.fail(callbackId, "ERR_SDK")
                BaseResp.ErrCode.ERR_SENT_FAILED ->
                    CallbackManager.fail(callbackId, "FAILURE", "操作失败")
                BaseResp.ErrCode.ERR_UNSUPPORT ->
                    CallbackManager.fail(callbackId, "ERR_NONSUPPORT", "不支持该操作")
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    CallbackManager.fail(callbackId, "CANCEL", "用户取消")
                else ->
                    CallbackManager.fail(callbackId, "ERR_UNKNOWN", "未知错误")
            }
        }
    }

    var listener: OnAuthListener? = null

    interface OnAuthListener {
        fun onAuth(response: BaseResp)
    }
}
