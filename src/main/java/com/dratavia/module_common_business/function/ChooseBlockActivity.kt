/*
 * Drives a three-step picker that reuses one screen for each step. The type extra selects
 * building, room or identity mode, and each pick opens a fresh instance of the same route with the
 * next type plus the chosen id and full name. The building and room steps fill their lists from a
 * network query in getContentList. The identity step uses three fixed entries and hands the pick
 * to executeAuth, which either checks house authorization or goes straight to family verification,
 * while blockClick ignores repeated taps. A commonfinish_verify event closes each receiving
 * instance, and the building-step instance first reports the area id and name through an action
 * callback.
 */
package com.dratavia.module_common_business.function

import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.dratavia.commonlib.BaseEntity
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.commonservice.network.converter.ResultException
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.CommonConfig
import com.dratavia.module_common_business.data.owner.BuildEntity
import com.dratavia.module_common_business.data.owner.CustomTypeEntity
import com.dratavia.module_common_business.data.owner.RoomEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity

/**
 * Both list click handlers navigate back to this same path, so the back stack can hold one
 * instance per step.
 */
@Route(path = "/common/choose/block")
class ChooseBlockActivity : BaseDrataviaActivity() {

    /**
     * Read from the areaId extra only in the building step; onEvent sends it back in the callback,
     * where a null value is left out.
     */
    var areaId: String? = null  //小区id
    /**
     * Holds the roomFullName extra, shown after the chosen city name in the header; in the
     * building step it also becomes areaName in the callback.
     */
    var content: String? = null //缓存name
    /**
     * Selects which of the three steps this instance runs; initData sets it before getContentList
     * reads it.
     */
    var type: Int = TYPE_BLOCK
    /**
     * Built in initData around whichever list matches type, so only one of the three lists below
     * is used per instance.
     */
    lateinit var mAdapter: BaseAdapter<BaseEntity>

    var mBlockList = ArrayList<BuildEntity>() //楼栋
    var mRoomList = ArrayList<RoomEntity>() //房号
    var mCharacterList = ArrayList<CustomTypeEntity>() //身份

    /**
     * Set while an identity pick is being handled so that repeated taps are ignored; each branch
     * of executeAuth and both callbacks of sendApply clear it again.
     */
    private var blockClick: Boolean = false

    /**
     * Step codes 1, 2 and 3, readable from anywhere but assignable only inside the class.
     */
    companion object {
        var TYPE_BLOCK = 1
            private set
        var TYPE_ROOM = 2
            private set
        var TYPE_CHARACTER = 3
            private set
    }

    override fun initData() {
        // Falls back to the building step when the extra or intentDelegate is missing.
        type = intentDelegate?.getIntExtra("type", TYPE_BLOCK) ?: TYPE_BLOCK
        content = intentDelegate?.getStringExtra("roomFullName")
        findViewById<TextView>(R.id.txt_content_name).text = CommonConfig.CHOSEN_CITY_NAME + content
        when (type) {
            TYPE_BLOCK -> {
                setTitleText("选择楼栋")
                mAdapter = OwnerBlockAdapter(this, mBlockList, R.layout.common_item_choose_block)
                mAdapter.mOnCommonItemClickListener = object : BaseAdapter.OnCommonItemClickListener {
                    override fun onLongClick(view: Int, position: Int) {
                    }

                    // Moves to the room step: the building id becomes the room query id, and the
                    // building's full name becomes the next header text.
                    override fun onItemClick(view: Int, position: Int) {
                        NavRouter.getInstance()
                                .withInt("type", TYPE_ROOM)
                                .withInt("bid", mBlockList[position].buildId)
                                .withString("roomFullName", mBlockList[position].buildFullName)
                                .toUri(this@ChooseBlockActivity, "/common/choose/block")
                    }
                }
            }
            TYPE_ROOM -> {
                setTitleText("选择房号")
                mAdapter = OwnerBlockAdapter(this, mRoomList, R.layout.common_item_choose_block)
                mAdapter.mOnCommonItemClickListener = object : BaseAdapter.OnCommonItemClickListener {
                    override fun onLongClick(view: Int, position: Int) {
                    }

                    // Moves to the identity step, passing on the room id and full name that
                    // executeAuth later forwards.
                    override fun onItemClick(view: Int, position: Int) {
                        NavRouter.getInstance()
                                .withInt("type", TYPE_CHARACTER)
                                .withInt("roomId", mRoomList[position].roomId)
                                .withString("roomFullName", mRoomList[position].roomFullName)
                                .toUri(this@ChooseBlockActivity, "/common/choose/block")
                    }

                }
            }
            TYPE_CHARACTER -> {
                // Both values have defaults when the extra is missing: roomId becomes 0 and the
                // name becomes an empty string.
                val roomId = intentDelegate?.getIntExtra("roomId", 0) ?: 0
                val roomFullName = intentDelegate?.getStringExtra("roomFullName") ?: ""
                var chosenIndex = 0
                setTitleText("选择身份")
                // List order matters: executeAuth maps position 0 to owner, 1 to family member and
                // 2 to tenant, and it reads customType from positions 1 and 2.
                mCharacterList.add(CustomTypeEntity("0", "业主"))
                mCharacterList.add(CustomTypeEntity("KINSFOLK", "家属"))
                mCharacterList.add(CustomTypeEntity("TENANT", "租客"))
                mAdapter = OwnerBlockAdapter(this, mCharacterList, R.layout.common_item_choose_block)
                mAdapter.mOnCommonItemClickListener = object : BaseAdapter.OnCommonItemClickListener {
                    override fun onLongClick(view: Int, position: Int) {
                    }

                    override fun onItemClick(view: Int, position: Int) {
                        chosenIndex = position
                        executeAuth(chosenIndex, roomId, roomFullName)
                    }

                }
            }
        }

        // Each list is loaded once per step, so pull-to-refresh and load-more are turned off.
        findViewById<RefreshListView>(R.id.content_listView).setAdapter(mAdapter)
        findViewById<RefreshListView>(R.id.content_listView).setEnableRefresh(false)
        findViewById<RefreshListView>(R.id.content_listView).setEnableLoadMore(false)

        // Runs after mAdapter is assigned, because the response handlers notify it.
        getContentList()
    }

    private fun executeAuth(chosenIndex: Int, roomId: Int, roomFullName: String) {
        // A tap that arrives while an earlier pick is still in progress returns here without doing
        // anything.
        if (blockClick) return
        blockClick = true
        when (chosenIndex) {

            // For the owner, the server first checks the room's house authorization, and only a
            // successful response opens owner verification.
            0 -> {

                val subscriber = object : CommSubscriber<BaseResponse<Any>>(this@ChooseBlockActivity, "") {
                    override fun onResponse(response: BaseResponse<Any>) {
                        NavRouter.getInstance()
                                .withInt("type", TYPE_ROOM)
                                .withInt("roomId", roomId)
                                .withString("roomFullName", roomFullName)
                                .toUri(this@ChooseBlockActivity, "/common/ownerVerify")
                        // Cleared only after navigating, so taps made during the request stay
                        // ignored.
                        blockClick = false
                    }

                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        blockClick = false
                        // A ResultException carries a server message, which is shown on the result
                        // page as TYPE 5; any other error is treated as a lost network connection
                        // and only toasted.
                        if (t is ResultException) {
                            NavRouter.getInstance()
                                    .withString("msg", t.message)
                                    .withInt("TYPE", 5)
                                    .toUri(this@ChooseBlockActivity, "/common/owner/auth/result")
                        } else {
                            ToastUtils.showShort("网络已断开")
                        }
                    }
                }
                subscriber.interrupt = true
                val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .checkHouseAuth(RequestParamsBuilder().putInt("roomId", roomId).build())
                startRequest(flowable, subscriber)
            }
            // Family member and tenant need no server check and go straight to family verification
            // with their customType, so the flag is cleared right after navigating.
            1 -> {
                NavRouter.getInstance()
                        .withInt("type", TYPE_ROOM)
                        .withInt("roomId", roomId)
                        .withString("roomFullName", roomFullName)
                        .withString("customerType", mCharacterList[1].customType)
                        .toUri(this@ChooseBlockActivity, "/common/familyVerify")
                blockClick = false
            }
            2 -> {

                NavRouter.getInstance()
                        .withInt("type", TYPE_ROOM)
                        .withInt("roomId", roomId)
                        .withString("roomFullName", roomFullName)
                        .withString("customerType", mCharacterList[2].customType)
                        .toUri(this@ChooseBlockActivity, "/common/familyVerify")
                blockClick = false
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_choose_block
    }

    override fun initView() {
    }

    /**
     * Submits the room id, full name and identity type; on success it opens the result page as
     * TYPE 1, passing the returned data as shareUrl.
     */
    private fun sendApply(roomId: Int, roomFullName: String, customerType: String) {
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .sendApply(RequestParamsBuilder()
                        .putInt("roomId", roomId)
                        .putString("roomFullName", roomFullName)
                        .putString("customerType", customerType)
                        .buildRequestBody())
        startRequest(flowable, object : CommSubscriber<BaseResponse<String>>(this) {
            override fun onResponse(response: BaseResponse<String>) {
                NavRouter.getInstance()
                        .withInt("TYPE", 1)
                        .withString("shareUrl", response.data)
                        .toUri(this@ChooseBlockActivity, "/common/owner/auth/result")
                // Posting commonfinish_verify makes each picker instance that receives it finish,
                // and the building-step instance reports its area first; finish() here closes this
                // instance directly.
                val event = BaseEvent.withType("commonfinish_verify")
                RxBusHelper.post(event)
                finish()
                blockClick = false
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                blockClick = false
            }
        })
    }


    /**
     * 请求data
     */
    private fun getContentList() {
        // The identity step has no branch here, because its list is fixed in initData and needs no
        // request.
        when (type) {
            TYPE_BLOCK -> {//楼栋
                // Stored in the field rather than a local because onEvent sends it back later; a
                // missing extra becomes an empty string.
                areaId = intentDelegate?.getStringExtra("areaId") ?: ""
                val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .queryBuildListByAreaId(RequestParamsBuilder().putString("areaId", areaId).build())
                startRequest(flowable, object : CommSubscriber<BaseResponse<List<BuildEntity>>>(this) {
                    override fun onResponse(response: BaseResponse<List<BuildEntity>>) {
                        // The empty view is driven by a null or empty response. A null list adds
                        // nothing to the list.
                        findViewById<RefreshListView>(R.id.content_listView).controlContentEmpty(response.data.isNullOrEmpty())
                        response.data?.let { mBlockList.addAll(it) }
                        mAdapter.notifyDataSetChanged()
                    }
                })
                mAdapter.notifyDataSetChanged()
            }
            TYPE_ROOM -> {//房号
                // The extra is named bid but the request key is bId; a missing extra queries id 0.
                val bid = intentDelegate?.getIntExtra("bid", 0) ?: 0
                val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .queryRoomListById(RequestParamsBuilder().putInt("bId", bid).build())
                startRequest(flowable, object : CommSubscriber<BaseResponse<List<RoomEntity>>>(this) {
                    override fun onResponse(response: BaseResponse<List<RoomEntity>>) {
                        // Same handling as the building response: the empty view is shown on null
                        // or empty data, and otherwise the rows are appended.
                        findViewById<RefreshListView>(R.id.content_listView).controlContentEmpty(response.data.isNullOrEmpty())
                        response.data?.let { mRoomList.addAll(it) }
                        mAdapter.notifyDataSetChanged()
                    }
                })
                mAdapter.notifyDataSetChanged()
            }

        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == "commonfinish_verify") {
            // Only the building step holds the area id, so only it reports back; every other step
            // just closes.
            if (type == TYPE_BLOCK) {
                // 回传小区信息
                val params = HashMap<String, String>()
                // Null fields are left out of the map, so the JSON may hold one key, both keys or
                // none.
                areaId?.let { params["areaId"] = it }
                content?.let { params["areaName"] = it }
                val paramsStr: String = GsonUtils.toJson(params)
                CommonBusinessUtils.executeActionCallback("app.ownerAuth",paramsStr)
            }
            finish()
        }
    }

}
