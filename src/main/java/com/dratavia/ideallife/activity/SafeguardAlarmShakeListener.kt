/*
 * Shake listener that asks the backend whether the current town offers a safeguard alarm and opens
 * it if so. onShake checks local state first, then sends judgeShake through the activity's
 * startRequest with a CommSubscriber.
 */
package com.dratavia.ideallife.activity

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ShakeOptionEntity
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.router.NavRouter

/**
 * 摇一摇监听
 */
internal class SafeguardAlarmShakeListener(private val activity:MainNativeActivity): ShakeUtils.OnShakeListener {

    /**
     * A shake does nothing unless the user is logged in, no safeguard flow is already active, and
     * a current town id exists.
     */
    override fun onShake() {
        // The local checks run before any network call, so shakes while logged out or during a
        // safeguard flow cost nothing.
        if (!activity.isLogin) return
        if (MrActivityManager.isSafeGuard()) return

        // When there is no current town id, let is skipped and no request is made.
        AppConfig.getCurrentTownId()?.let {

            // The body carries two string fields: applyPublishType fixed to "EXIST", and the town
            // id.
            val params = RequestParamsBuilder()
                .putString("applyPublishType", "EXIST")
                .putString("townId", it)
                .buildRequestBody()

            // Only a response whose data.status is true opens the alarm page, passing the server's
            // code and appId along; any other result is ignored.
            activity.startRequest(GTNetworkManager
                .getInstance()
                .create(UserInfoApiService::class.java)
                .judgeShake(params), object : CommSubscriber<BaseResponse<ShakeOptionEntity>>(activity, "") {
                // Only the success path is overridden here. Failures are left to CommSubscriber.
                override fun onResponse(response: BaseResponse<ShakeOptionEntity>) {

                    val data = response.data

                    if (data.status) {
                        // Both code and appId are passed to the alarm route exactly as the server
                        // sent them.
                        NavRouter
                            .getInstance()
                            .withString("code", data.code)
                            .withString("appId", data.appId)
                            .toUri(activity, "/safeguard/alarm")
                    }
                }
            })
        }
    }
}
