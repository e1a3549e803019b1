/*
 * Reads a JSON string from the launching intent's "webInfo" extra and passes it to
 * CommonBusinessUtils.getAuthCode. On success, the returned code is stored under "code" in that
 * same object, and the object is handed to VisitorHomeFragment as its "webInfo" argument. On
 * failure, a toast is shown and the activity finishes, so the fragment only appears once a code
 * has arrived.
 */
package com.dratavia.module_safeguard.visitor

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.NativeMiniAppHolderActivity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_safeguard.R
import com.sollenia.base.manager.CallbackManager

@Route(path = "/safeguard/Appointment")
class VisitorHolderActivity : NativeMiniAppHolderActivity() {

    override fun initData() {
        var webInfo = intentDelegate?.getStringExtra("webInfo")
        val jsonObject = GsonUtils.fromJson2<JsonObject>(webInfo, JsonObject::class.java)
        // The callback captures jsonObject and adds to it, so the fragment receives the original
        // fields plus "code".
        CommonBusinessUtils.getAuthCode(jsonObject, object : CallbackManager.Callback {

            override fun onSuccess(result: Any?) {
                // This cast assumes result is a JsonPrimitive; any other value throws
                // ClassCastException.
                val string = (result as JsonPrimitive).asString
                jsonObject["code"] = string
                var bundle = Bundle()
                bundle.putString("webInfo", jsonObject.toString())
                navigation(VisitorHomeFragment(), bundle, false)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

            override fun onFailed(code: String, message: String) {
                super.onFailed(code, message)
                ToastManager.getInstance(this@VisitorHolderActivity)
                        .showToast("获取授权码失败")
                finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_applet_holder
    }

    override fun initView() {
        setHolderTitle("访客邀请")
    }
}
