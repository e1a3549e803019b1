/*
 * Receives intercom events through an SCallBackListener.Stub binder and turns them into toasts or
 * log lines. Door-open results show a success or failure toast, and call events are only logged.
 * Each heartbeat overwrites message with the registration state before logging it.
 */
package com.dratavia.ideallife.func.sip

import android.content.Context

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.ideallife.activity.MainNativeActivity
import com.syletro.bean.CallHistoryBean
import com.syletro.intercom.SCallBackListener

class SipCallBackListener(var context: Context) : SCallBackListener.Stub(){

    /**
     * Keeps only the latest registration text; each heartbeat replaces it.
     */
    var message = ""
    override fun doorStatusCallBack(result: Boolean) {
        if (result) {
            ToastManager.getInstance(context).showToast("开门成功!", 1)
        } else {
            ToastManager.getInstance(context).showToast("开门失败!", 3);
        }
    }

    /**
     * Only the code is logged; the call history bean is not read.
     */
    override fun callBack(code: Int, bean: CallHistoryBean) {
        LogUtil.d(MainNativeActivity.TAG,"pisipsevice call back code===${code}")
    }

    override fun heartBeat(code: Int, isRegister: Boolean) {
        LogUtil.e(MainNativeActivity.TAG,"sip heartBeat${isRegister}")
        if (isRegister) {
            message = "账号注册成功";
        } else {
            message = "账号注册失败";
        }
        LogUtil.d(MainNativeActivity.TAG,message)
    }
}
