/*
 * Shows the members of one room and lets the user make that room their current house or remove
 * members from it. initData reads the room details from the intent, registers binders for member
 * rows and operation rows, and calls getRoomMember. getRoomMember fetches the members, then the
 * current user's info, and rebuilds the shared mItems list on the UI thread. isOwnenr is set
 * during that rebuild and decides how row clicks and delete events in onEvent behave. switchHouse
 * sends the room to the server, copies the returned town and area into network headers and
 * AppConfig, announces the change and closes the screen.
 */
package com.dratavia.module_common_business.function

import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.owner.OperationEntity
import com.dratavia.module_common_business.data.owner.RoomMemberEntity
import com.dratavia.module_common_business.data.owner.TownEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager

import kotlinx.android.synthetic.main.common_activity_house_detail.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Opened by this router path; callers pass roomId, areaName, roomName and current as string
 * extras.
 */
@Route(path = "/common/houseMemberList")
class ChooseCurrentRoomActivity : BaseDrataviaActivity() {

    /**
     * mItems is the only list given to mAdapter. Reloads and deletions change it in place, so
     * positions from click and delete events index straight into it.
     */
    val mAdapter = MultiTypeAdapter()
    val mItems = Items()
    var roomId: String? = null
    var areaName: String? = null
    var roomName: String? = null
    var current: String? = null
    /**
     * Set to true only in getRoomMember, when the current user is the first member returned; no
     * shown code sets it back to false.
     */
    var isOwnenr: Boolean = false
    /**
     * Stays null until the first getUserInfo callback in getRoomMember fills it.
     */
    var userInfo: ApplicationDataEntity.ApplicationUserInfoEntity? = null

    override fun initData() {
        // A missing extra, or a null intentDelegate, gives an empty string, so every request still
        // sends a roomId key.
        roomId = intentDelegate?.getStringExtra("roomId") ?: ""
        areaName = intentDelegate?.getStringExtra("areaName")
        roomName = intentDelegate?.getStringExtra("roomName")
        current = intentDelegate?.getStringExtra("current")
        // A caller passing "current" marks this room as the current house already, so the switch
        // button is hidden.
        if ("current" == current) {
            btn_change_house.visibility = View.GONE
        }
        txt_area.text = areaName
        txt_room.text = roomName

        // The binder is kept in a local so its click listener can be attached after registration.
        val memberItemViewBinder = RoomMemberItemViewBinder(this)
        mAdapter.register(RoomMemberEntity::class.java, memberItemViewBinder)
        mAdapter.register(OperationEntity::class.java, RoomOperationItemViewBinder(this))

        memberItemViewBinder.mOnCommonItemClickListener = object : BaseItemViewBinder.OnCommonItemClickListener {
            override fun onItemClick(type: Int, position: Int) {
                // The cast relies on the click coming from the member binder, so position points
                // at a RoomMemberEntity and not at an operation row.
                val roomMember = mItems[position] as RoomMemberEntity
                if (isOwnenr) {
                    // Only owners get click handling. An owner clicking a member with a non-zero
                    // approvalStatus goes to InviteStep4Activity. An owner clicking an approved
                    // (status 0) tenant goes to the lease-confirm route. An approved non-tenant
                    // does nothing.
                    if (roomMember.approvalStatus != 0) {
                        NavRouter.getInstance()
                                .toActivity(this@ChooseCurrentRoomActivity, InviteStep4Activity::class.java)
                                .putString("phone", roomMember.cellphone)
                                .putString("customerType", roomMember.customerType)
                                .putString("roomFullName", areaName + roomName)
                                .putString("id", roomMember.id)
                                .setUp()
                    } else {
                        if ("TENANT" == roomMember.customerType) {
                            NavRouter.getInstance()
                                    .withString("phone", roomMember.cellphone)
                                    .withString("customerType", roomMember.customerType)
                                    .withString("roomFullName", areaName + roomName)
                                    .withString("contractExpirationTime", roomMember.contractExpirationTime)
                                    .withString("roomId", roomId)
                                    .withString("unionId", roomMember.unionId)
                                    .withString("id", roomMember.id)
                                    .toUri(this@ChooseCurrentRoomActivity, "/common/leaseEnsure")
                        }
                    }
                }
            }
        }
        // The adapter is attached before loading, so rows appear as soon as getRoomMember fills
        // mItems.
        mAdapter.setItems(mItems)
        rl_memebr.adapter = mAdapter
        getRoomMember()
    }


    override fun getLayoutId(): Int {
        return R.layout.common_activity_house_detail
    }

    override fun initView() {
        titleText = "住户"
        btn_change_house.setOnClickListener {
            switchHouse()
        }
    }

    /**
     * Posts roomId and receives a TownEntity describing the town and area of the chosen house.
     */
    private fun switchHouse() {
        val request = GTNetworkManager
                .getInstance()
                .create(UserInfoApiService::class.java)
                .switchHouse(RequestParamsBuilder()
                        .putString("roomId", roomId)
                        .buildRequestBody())
        startRequest(request, object : CommSubscriber<BaseResponse<TownEntity>>(this) {
            override fun onResponse(response: BaseResponse<TownEntity>) {
                // Later requests through the shared manager carry the new town and area ids as
                // headers.
                GTNetworkManager.getInstance()
                        .addHeader("Shop-townId", response.data.townId.toString())
                        .addHeader("Shop-areaId", response.data.areaId.toString())

                // The same values are also kept in AppConfig alongside the headers.
                AppConfig.setCurrentTownId(response.data.townId.toString())
                AppConfig.setCurrentAreaName(response.data.areaName)
                AppConfig.setCurrentAreaId(response.data.areaId.toString())

                // The event and the action callback tell other screens about the switch; finish
                // then closes this screen.
                RxBusHelper.post(BaseEvent.withType("commonchoose_project"))
                CommonBusinessUtils.executeActionCallback("app.roomMember", GsonUtils.toJson(response.data))

                finish()
            }

        })
    }


    private fun getRoomMember() {
        val request = GTNetworkManager
                .getInstance()
                .create(UserInfoApiService::class.java)
                .getRoomMember(RequestParamsBuilder()
                        .putString("roomId", roomId)
                        .buildRequestBody())
        startRequest(request, object : CommSubscriber<BaseResponse<List<RoomMemberEntity>>>(this, "") {
            override fun onResponse(response: BaseResponse<List<RoomMemberEntity>>) {
                // The rows are built into a fresh list once getUserInfo answers, and that list
                // replaces the contents of mItems on the main thread.
                CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback{
                    override fun onSuccess(result: Any?) {
                        userInfo = GsonUtils.fromJson2<ApplicationDataEntity.ApplicationUserInfoEntity>((result as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                        val items = Items()
                        // Operation row 0 always comes first. For members [A, B, C] where A is the
                        // user, the list becomes [Op(0), A, Op(1), B, C]. If A is not the user, it
                        // becomes [Op(0), A, Op(2), B, C].
                        items.add(OperationEntity(0))
                        // An empty member list leaves only Op(0) and does not change isOwnenr.
                        for (index in 0 until response.data.size) {
                            val item = response.data[index]
                            if (index == 0) {
                                // The current user is the owner when they are the first member of the room
                                if (response.data[0].unionId == userInfo?.unionId) {
                                    isOwnenr = true
                                    item.isOwner = isOwnenr

                                    items.add(item)
                                    items.add(OperationEntity(1))
                                } else {
                                    items.add(item)
                                    items.add(OperationEntity(2))
                                }

                            } else {
                                // Members after the first carry the owner flag worked out from the
                                // first member, so their rows reflect who is viewing.
                                item.isOwner = isOwnenr
                                items.add(item)
                            }
                        }
                        // getUserInfo answers through a callback, so the shared list and the
                        // adapter are changed back on the UI thread.
                        runOnUiThread {
                            mItems.clear()
                            mItems.addAll(items)
                            mAdapter.notifyDataSetChanged()
                            // The tip is shown for non-owners; no shown code hides it again.
                            if (!isOwnenr) {
                                _tips.visibility = View.VISIBLE
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * position is the adapter row to drop once the server confirms the deletion.
     */
    private fun deleteMember(unionId: String?, roomId: String?, position: Int) {
        val request = GTNetworkManager
                .getInstance()
                .create(UserInfoApiService::class.java)
                .deleteByUnionId(RequestParamsBuilder()
                        .putString("roomId", roomId)
                        .putString("unionId", unionId)
                        .buildRequestBody())
        startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>?) {
                ToastManager.getInstance(this@ChooseCurrentRoomActivity).showToast("删除成功")
                // The row is removed locally instead of reloading the whole list.
                mItems.removeAt(position)
                mAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * Reloads whenever the screen comes back into view, picking up changes made on the invite,
     * lease or add-member screens.
     */
    override fun onResumeAgain() {
        getRoomMember()
    }

    /**
     * Events are told apart by their type strings.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // An add request opens the add-member route for this room and passes the room's full name.
        if (baseEvent.getType() == "commonadd_room_member") {
            NavRouter.getInstance()
                    .withString("roomId", roomId)
                    .withString("roomFullName", areaName + roomName)
                    .toUri(this, "/common/room/add/member")
        } else if (baseEvent.getType() == "commondelete_room_member") {
            // The event carries the adapter position of the row to delete.
            val position = baseEvent.getParams().get("position") as Int
            // Position 0 is always the Op(0) row, so it is never treated as a member.
            if (position != 0) {
                // Owners may delete only members whose approvalStatus is 0. Non-owners may delete
                // only the row whose unionId matches their own.
                if (isOwnenr) {
                    val item = mItems[position] as RoomMemberEntity
                    if (item.approvalStatus == 0) {
                        GTDialog.Builder(this)
                                .setTitle("是否确认删除该住户")
                                .setLayoutId(R.layout.common_multi_choose_dialog)
                                .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                                    override fun onCancel() {

                                    }
                                })
                                .setOnEnsureListener("删除", object : GTDialog.OnEnsureListener {
                                    override fun onEnsure() {
                                        // item was captured when the event arrived, so its unionId
                                        // is the one confirmed in the dialog.
                                        deleteMember(item.unionId, roomId, position)
                                    }
                                }).show()
                    }
                }else{
                    val item = mItems[position] as RoomMemberEntity
                    if (userInfo?.unionId == item.unionId) {
                        GTDialog.Builder(this)
                                .setTitle("是否确认删除该住户")
                                .setLayoutId(R.layout.common_multi_choose_dialog)
                                .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                                    override fun onCancel() {
                                    }
                                })
                                .setOnEnsureListener("删除", object : GTDialog.OnEnsureListener {
                                    override fun onEnsure() {
                                        // Here the row is read again at confirm time rather than
                                        // reusing the item captured before the dialog.
                                        val item = mItems[position] as RoomMemberEntity
                                        deleteMember(item.unionId, roomId, position)
                                    }
                                }).show()
                    }
                }
            }
        } else if (baseEvent.getType() == "commonrefresh_room_member") {
            // A refresh event reloads the list the same way as resuming.
            getRoomMember()
        }
    }
}
