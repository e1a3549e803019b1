/*
 * On success stores the returned user info in AppConfig and marks the app as logged out; progress
 * and failure go to the interface defaults.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.LogUtil

class JssdkExitLoginUserCallback : CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onFailed(code: String, message: String) {
        super.onFailed(code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.d(BaseWebView.TAG, "UserInfo:" + result.toString())
        // A null or non-JsonObject result makes this cast throw.
        val jsonObject = result as JsonObject
        // Round-trips through a JSON string to map the object onto ApplicationUserInfoEntity.
        val mUser: ApplicationDataEntity.ApplicationUserInfoEntity =  GsonUtils.fromJson2(jsonObject.toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
        AppConfig.applicationUser = mUser
        // Set after the user is stored, so AppConfig keeps the user entity while isLogin reads
        // false.
        AppConfig.isLogin = false
    }
}
