/*
 * Ensure-button handler that opens the in-app web page for choosing a building. It passes the
 * owner's area id and the response's area name as query parameters, then logs an analytics click
 * event against the activity.
 */
package com.dratavia.ideallife.activity

import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.network.entities.BaseResponse
import com.umeng.analytics.MobclickAgent

internal class ProjectChooseEnsureListener constructor(
    private val owner: ProjectChooseCallback,
    val response: BaseResponse<VerifyRoomEntity>
) : GTDialog.OnEnsureListener {

    override fun onEnsure() {
        CommonBusinessUtils.navigatorVirtualWeb(
            owner.mContext,
            "/chooseBuilding?areaId=${owner.areaId}&areaName=${response.getData().areaName}",
            true,
            true,
            null
        )
        MobclickAgent.onEvent(owner.activity, "index_house_click")
    }
}
