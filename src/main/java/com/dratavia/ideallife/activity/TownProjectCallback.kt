/*
 * Applies the user's current project once the token step is done. It stores the project's id, area
 * id and area name in AppConfig and in the shop request headers. It then sets the activity's login
 * state from the account type and shows the project-choose dialog for that area.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.sollenia.base.manager.CallbackManager

/**
 * description: 获取当前项目后回调
 */
internal class TownProjectCallback(private val owner: TokenHeaderCallback) : CallbackManager.Callback {

    override fun onSuccess(data: Any?) {
        val obj = GsonUtils.fromJson2(data.toString(), JsonObject::class.java)
        GTNetworkManager.getInstance().addHeader("Shop-townId", obj["id"].toString())
        AppConfig.currentTownId = obj["id"].toString()
        AppConfig.currentAreaName = obj["areaName"].asString
        owner.activity.lastTownId = AppConfig.currentTownId
        AppConfig.currentAreaId = obj["areaId"].asString
        GTNetworkManager.getInstance().addHeader("Shop-areaId", AppConfig.currentAreaId ?: "")
        // Any account type other than VISITOR counts as logged in, and so does a null mUser,
        // because its null accountType also differs from "VISITOR".
        owner.activity.isLogin = owner.activity.mUser?.accountType != "VISITOR"
        AppConfig.isLogin = owner.activity.isLogin
        owner.activity.showProjectChooseDialg(AppConfig.currentAreaId)
        // Logged-in users get SIP and receiver setup; all other users get switchTalBack(0)
        // instead.
        if (owner.activity.isLogin) {
            owner.activity.dealWithSip()
            owner.activity.dealWithReceiver()
        } else {
            owner.activity.switchTalBack(0)
        }
        // Cached content is reloaded only when the token flow was started with needRefresh set.
        if (owner.needRefresh) {
            owner.activity.loadCache()
        }
    }
}
