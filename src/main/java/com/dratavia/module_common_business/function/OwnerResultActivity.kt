/*
 * Shows the result screen of a house owner authentication flow, picking one of six layouts from an
 * integer passed in the launching intent. initData reads that integer and fills the shared
 * layout's title, status icon, status text, tips and single action button for the chosen case.
 * Depending on the case, the button is hidden, shares an invitation link, closes the screen, or
 * calls switchHouse. switchHouse sends a network request and, on success, updates the network
 * headers and AppConfig, posts a bus event, fires an action callback and finishes.
 */
package com.dratavia.module_common_business.function

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.owner.TownEntity
import com.dratavia.module_common_business.utils.CallBackUtil
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.util.GsonUtil

/**
 * Opened through the router path; callers must pass the case number under the extra key "TYPE",
 * plus the extras that case reads.
 */
@Route(path = "/common/owner/auth/result")
class OwnerResultActivity : BaseDrataviaActivity() {

    companion object {
        // 1.待认证，向业主发送认证申请 2.提交认证申请，待处理通用页 3.审核业主拒绝 4.审核业主通过 5.重复认证 6.业主认证，待管理员审核
        const val TYPE_APPLY_FAILED = 3
        const val TYPE_APPLY_WAIT = 1
        const val TYPE_APPLY_WARNING = 2
        const val TYPE_APPLY_SUCCESS = 4
        const val TYPE_APPLY_REPEAT = 5
        const val TYPE_APPLY_OWNER_RESULT = 6

        const val TYPE = "type"
    }

    /**
     * Defaults to 1, the waiting case; a value outside 1 to 6 matches no branch, so the layout
     * keeps whatever its XML defines.
     */
    var type: Int = 1

    override fun initData() {
        // Falls back to 1 when intentDelegate is null or the "TYPE" extra is absent, so a bare
        // launch shows the waiting screen.
        type = intentDelegate?.getIntExtra("TYPE", 1) ?: 1
        when (type) {
            // The rejected case (3) and the success case (4) both hide the button, leaving only
            // the icon and texts.
            TYPE_APPLY_FAILED -> {
                setTitleText("审核住户加入申请")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_failed_new)
                findViewById<TextView>(R.id.txt_status).text = "已拒绝该住户的加入申请！"
                findViewById<TextView>(R.id.txt_tips1).text = "想要邀请更多住户，就去未来生活+-我的房屋页看看吧"
                findViewById<Button>(R.id.btn_operation).visibility = View.GONE
            }
            TYPE_APPLY_WAIT -> {
                // Read once during setup and captured by the click listener below, so every tap
                // shares the same URL.
                val shareUrl = intentDelegate?.getStringExtra("shareUrl")
                setTitleText("房屋待认证")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_wait)
                findViewById<TextView>(R.id.txt_status).text = "待认证"
                findViewById<TextView>(R.id.txt_tips1).text = "经过业主认证即可成为住户，之后可以使用更丰富的功能"
                val txtBtnSave = findViewById<Button>(R.id.btn_operation)
                txtBtnSave.text = "给业主发送认证申请"
                txtBtnSave.setOnClickListener {
                    val p = JsonObject().also {
                        it["type"] = "link"
                        it["url"] = shareUrl
                        it["title"] = getString(R.string.share_apply_room_title)
                        it["content"] = getString(R.string.share_apply_room_message)
                    }
                    // The kotson-built JsonObject is converted through GsonUtil before it is
                    // handed to the share helper together with a default callback.
                    ShareHelper.wxFriends(this, GsonUtil.getJsonObject(p), CallBackUtil.buildDefaultCallback(-1))
                }
            }
            TYPE_APPLY_WARNING -> {
                setTitleText("房屋认证中")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_warning)
                findViewById<TextView>(R.id.txt_status).text = "认证中"
                findViewById<TextView>(R.id.txt_tips1).text = "请您耐心等待"
                val txtBtnSave = findViewById<Button>(R.id.btn_operation)
                txtBtnSave.text = "切换到此房屋"
                // Each missing extra becomes an empty string; only roomId is used when the button
                // is tapped.
                val areaName = intentDelegate?.getStringExtra("areaName") ?: ""
                val areaId = intentDelegate?.getStringExtra("areaId") ?: ""
                val roomName = intentDelegate?.getStringExtra("roomName") ?: ""
                val roomId = intentDelegate?.getStringExtra("roomId") ?: ""
                val params = HashMap<String, String>().also {
                    it["areaName"] = areaName
                    it["areaId"] = areaId
                    it["roomName"] = roomName
                }
                findViewById<Button>(R.id.btn_operation).setOnClickListener {
                    // The room switch only happens on tap, not when the screen opens.
                    switchHouse(roomId)
                }
            }
            TYPE_APPLY_SUCCESS -> {
                setTitleText("审核住户加入申请")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_success)
                findViewById<TextView>(R.id.txt_status).text = "住户添加成功！"
                findViewById<TextView>(R.id.txt_tips1).text = "想要邀请更多住户，就去未来生活+-我的房屋页看看吧"
                findViewById<Button>(R.id.btn_operation).visibility = View.GONE
            }
            // Cases 6 and 5 both relabel the button and make it simply close the screen.
            TYPE_APPLY_OWNER_RESULT -> {
                setTitleText("房屋待认证")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_wait)
                findViewById<TextView>(R.id.txt_status).text = "待认证"
                findViewById<TextView>(R.id.txt_tips1).text =
                    "请等待管理员审核通过，之后可以使用更丰富的功能"
                val txtBtnSave = findViewById<Button>(R.id.btn_operation)
                txtBtnSave.text = "我知道了"
                findViewById<Button>(R.id.btn_operation).setOnClickListener {
                    finish()
                }
            }
            TYPE_APPLY_REPEAT -> {
                setTitleText("重复认证")
                findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_owner_auth_failed_new)
                findViewById<TextView>(R.id.txt_status).text = "该房屋之前已通过认证"
                // The caller supplies this message; without it the first tip line is left empty.
                // Only this case makes txt_tips2 visible.
                val msg = intentDelegate?.getStringExtra("msg") ?: ""
                findViewById<TextView>(R.id.txt_tips1).text = msg
                findViewById<TextView>(R.id.txt_tips2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_tips2).text =
                    "如对业主认证有任何问题，请拨打客服电话：400-000-0000\n我们将会竭诚会您服务"
                val txtBtnSave = findViewById<Button>(R.id.btn_operation)
                txtBtnSave.text = "我知道了"
                findViewById<Button>(R.id.btn_operation).setOnClickListener {
                    finish()
                }
            }
        }
    }

    /**
     * Left empty because initData does all of the view setup.
     */
    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_owner_result
    }

    /**
     * Sends only roomId in the request body; startRequest runs the call and delivers the result to
     * a CommSubscriber bound to this activity.
     */
    private fun switchHouse(roomId: String) {
        val param = RequestParamsBuilder().putString("roomId", roomId).buildRequestBody()
        startRequest(
            GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .switchHouse(param),
            object : CommSubscriber<BaseResponse<TownEntity>>(this) {
                override fun onResponse(response: BaseResponse<TownEntity>) {
                    // Adds the returned town and area ids as headers on the shared network
                    // manager, so later requests through it carry the newly chosen house.
                    GTNetworkManager.getInstance()
                        .addHeader("Shop-townId", response.data.townId.toString())
                        .addHeader("Shop-areaId", response.data.areaId.toString())
                    val townId = response.data.townId.toString()
                    val areaId = response.data.areaId.toString()
                    if (townId != null) {
                        // Stores the new town id, area name and area id in AppConfig, then posts
                        // the "commonchoose_project" event so subscribers can react to the change.
                        AppConfig.currentTownId = townId
                        val mCityName = response.data.areaName
                        AppConfig.currentAreaName = mCityName
                        AppConfig.currentAreaId = response.data.areaId.toString()
                        RxBusHelper.post(BaseEvent.withType("commonchoose_project"))

                    }
                    // Passes the whole TownEntity as JSON to the "app.roomMember" action callback
                    // before the screen closes.
                    CommonBusinessUtils.executeActionCallback("app.roomMember", GsonUtils.toJson(response.data))
                    finish()
                }
            })
    }
}
