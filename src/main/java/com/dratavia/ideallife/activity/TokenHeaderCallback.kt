/*
 * Runs once a fresh token has been fetched. A non-empty token is first added as the access-token
 * request header, and only then is the user's current project requested through
 * TownProjectCallback, so that request already carries the token. A null or empty token marks both
 * the activity and AppConfig as logged out. needRefresh is kept so the next callback can read it.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonElement
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.GsonUtil

/**
 * description: 获取新token后设置成header回调
 */
internal class TokenHeaderCallback(val activity: MainNativeActivity, val needRefresh: Boolean) : CallbackManager.Callback {

    override fun onSuccess(data: Any?) {
        val token = GsonUtil.getString(data as JsonElement?, "")
        if (!token.isNullOrEmpty()) {
            GTNetworkManager.getInstance().addHeader("access-token", token)
            CommonBusinessUtils.getUserProject(TownProjectCallback(this))
        } else {
            activity.isLogin = false
            AppConfig.isLogin = false
        }
    }
}
