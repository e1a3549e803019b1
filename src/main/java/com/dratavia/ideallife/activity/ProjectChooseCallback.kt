/*
 * Handles the room check for a chosen area. If the user has no room there yet, it shows a welcome
 * dialog asking them to add one, and it stores the area under popAreaId so the dialog is not shown
 * twice in a row for the same area. If the user already has a room, it goes straight on to the
 * activity's gift check. The dialog's two buttons are handled by separate listener classes that
 * read activity, areaId and the context back from this object.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.network.entities.BaseResponse

class ProjectChooseCallback constructor(
    val activity: MainNativeActivity,
    val areaId: String,
    context: Context,
    message: String
) :
    CommSubscriber<BaseResponse<VerifyRoomEntity>>(context, message) {
    override fun onResponse(response: BaseResponse<VerifyRoomEntity>) {
        if (!response.getData().flag) {
            //未添加过房屋
            val popAreaId = UserInfoHelper.getString("popAreaId")
            if (popAreaId.isNullOrEmpty()) {
                UserInfoHelper.putString("popAreaId", areaId)
            } else {
                // Same area as the last prompt: return early, which skips both the dialog and the
                // gift check.
                if (popAreaId == areaId) {
                    return
                } else {
                    UserInfoHelper.putString("popAreaId", areaId)
                }
            }
            GTDialog.Builder(activity)
                .setTitle("欢迎来到${response.getData().areaName}")
                .setContent("为更好地体验全部服务，请先添加房屋")
                .setLayoutId(R.layout.common_project_choose_dialog)
                .setOnCancelListener("我来观光，随便看看", ProjectChooseCancelListener(this))
                .setOnEnsureListener("添加房屋", ProjectChooseEnsureListener(this, response)).show()
        } else {
            activity.checkGift()
        }
    }
}
