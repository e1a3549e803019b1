/*
 * Shows the current user's guarded family members in a pull-to-refresh list and lets the user
 * open, add or delete them. initData first sets up the adapter. It then gets a token from the
 * "webInfo" extra, refreshes custom info and reads the stored user. Only after that does it load
 * the members, so the first request already has userVo and its projectId. mDatas backs the adapter
 * and is changed by both network callbacks: getMemberList replaces its contents, and deleteGuard
 * removes one row by id. Pull-to-refresh and the "safeguawrdadd_member" event both reload the
 * list.
 */
package com.dratavia.module_safeguard.familty

import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.MemberInfoEntity
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import android.support.v7.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.safeguard_activity_family_list.*

/**
 * Des:守护 家人列表
 */
@Route(path = "/safeguard/guardMyfamily")
class SafeGuardFamilyListActivity : BaseDrataviaActivity() {


    override fun initData() {
        // mAdapter is lateinit and only assigned here, so onEvent and both network callbacks
        // depend on this line having run before they touch it.
        mAdapter = FamilyAdapter(this, mDatas, R.layout.safeguard_item_member)
        rl_family.setAdapter(mAdapter)
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onLongClick(viewId: Int, index: Int) {
                // A long press only asks for confirmation. Nothing is deleted unless the ensure
                // button is tapped, and the cancel listener does nothing.
                MultiChoiceDialog.Builder(this@SafeGuardFamilyListActivity)
                    .setTitle("您确定要删除该家人的守护功能么？")
                    .setOnCancelListener("取消", object : MultiChoiceDialog.OnCancelListener {
                        override fun onCancel() {

                        }
                    })
                    .setOnEnsureListener("确定", object : MultiChoiceDialog.OnEnsureListener {
                        override fun onEnsure() {
                            // The member's id is read from mDatas when confirm is tapped, not when
                            // the long press happened.
                            deleteGuard(mDatas[index].id, index)
                        }
                    })
                    .show()
            }
            override fun onItemClick(viewId: Int, index: Int) {

                // A tap opens AddMemberActivity in "type_update_relation" mode with the member's
                // fields as string extras. The securityGuardROS list is serialized to JSON and the
                // numeric id is converted to a string, since every extra here is put as a string.
                NavRouter.getInstance().toActivity(this@SafeGuardFamilyListActivity, AddMemberActivity::class.java)
                    .putString("data_name", mDatas[index].name)
                    .putString("data_potrait", mDatas[index].pictureUrl)
                    .putString("type", "type_update_relation")
                    .putString("data_relation", mDatas[index].relationType)
                    .putString("houseId", mDatas[index].houseId)
                    .putString("houseName", mDatas[index].houseName)
                    .putString("data_gender", mDatas[index].sex)
                    .putString("data_guard_list", GsonUtils.toJson(mDatas[index].securityGuardROS))
                    .putString("id", mDatas[index].id.toString())
                    .setUp()
            }

        })
        // When intentDelegate is null, webInfo is null and is passed on to getRuxinToken
        // unchanged.
        val webInfo = intentDelegate?.getStringExtra("webInfo")
        // getMemberList is called from inside the second nested callback, so the first load waits
        // for both the token request and the info refresh.
        CommonBusinessUtils.getRuxinToken(webInfo, this) { response ->
            CommonBusinessUtils.refreshRuxinCustomInfo(response.access_token, this) {
                userVo = UserInfoManager().readUserVo()
                getMemberList()
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.safeguard_activity_family_list


    // Stays null until the token chain in initData finishes. Until then, the ?. calls put null as
    // projectId in both requests.
    var userVo: UserEntity? = null
    var mDatas: MutableList<MemberInfoEntity> = ArrayList()
    lateinit var mAdapter: FamilyAdapter

    override fun initView() {
        setTitleText("家人守护")
        setRightText("守护历史", this)
        rl_family.setLayoutManager(LinearLayoutManager(this))
        rl_family.setEmptyTips("暂未添加家人")
        img_add.setOnClickListener(this)
        img_intro.setOnClickListener(this)
        rl_family.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // finishRefresh(1000) closes the refresh spinner after a fixed one-second delay,
                // whether or not getMemberList has returned by then.
                it.finishRefresh(1000)
                getMemberList()
            }
        })
        // Load-more is turned off because getMemberList sends no paging parameters and replaces
        // the whole list each time.
        rl_family.setEnableLoadMore(false)
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // The list is cleared and redrawn first, so the old rows disappear while the reload is
        // still running.
        if ("safeguawrdadd_member".equals(baseEvent.type)) {
            mDatas.clear()
            mAdapter.notifyDataSetChanged()
            getMemberList()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.img_add -> {
                NavRouter.getInstance()
                    .withString("type", "type_add_guard")
                    .toUri(this, "/safeguard/add/member")
            }

            R.id.img_intro -> {
                // The intro page is opened through the "/gt/link" route. Its url and title go in a
                // map that is passed as JSON under EXTRA_PARAMS.
                val url = "https://smart.app.example/open-miniApp/guard"
                val params = HashMap<String, String>()
                params["url"] = url
                params["title"] = "家人守护"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                    .toUri(this, "/gt/link")
            }

            // tv_common_top_right is the "守护历史" text set with this as its listener in initView.
            R.id.tv_common_top_right -> {
                NavRouter.getInstance().toActivity(this, GuardHistoryActivity::class.java).setUp()
            }
        }
    }

    //删除家人守护
    fun deleteGuard(id: Int, index: Int) {
        var service = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
        val params = RequestParamsBuilder()
            .putInt("memberId", id)
            .putString("projectId", userVo?.applicaitonProjectId)
            .build()
        // The built params are cast to the map type that delGuard takes.
        var request = service.delGuard(params as MutableMap<String, Any>?)
        startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                ToastManager.getInstance(this@SafeGuardFamilyListActivity).showToast("删除成功", Toast.LENGTH_LONG)
                // The row is looked up by id, since the list may have been reloaded after the
                // dialog was confirmed and index can then point at a different member or be
                // out of range.
                val pos = mDatas.indexOfFirst { it.id == id }
                if (pos >= 0) {
                    mDatas.removeAt(pos)
                    mAdapter.notifyItemRemoved(pos)
                }
            }
        })


    }

    // Loads every member for the user's projectId and replaces the contents of mDatas with the
    // result.
    fun getMemberList() {
        var service = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
        val params = RequestParamsBuilder()
            .putString("projectId", userVo?.applicaitonProjectId)
            .build()
        var request = service.getMemberList(params as MutableMap<String, Any>?)
        startRequest(request, object : CommSubscriber<BaseResponse<List<MemberInfoEntity>>>(this) {
            override fun onResponse(response: BaseResponse<List<MemberInfoEntity>>) {
                mDatas.clear()
                // A null or empty data field leaves mDatas empty after the clear above.
                if (!NotNullUtils.isListNull(response.data)) {
                    mDatas.addAll(response.data)
                }
                // notifyDataSetChanged is called for every result, so cleared rows are not drawn
                // after an empty result.
                mAdapter.notifyDataSetChanged()
                // Shows the "暂未添加家人" tip set in initView exactly when the response had no members.
                rl_family.controlContentEmpty(NotNullUtils.isListNull(response.data))

            }
        })


    }

}
