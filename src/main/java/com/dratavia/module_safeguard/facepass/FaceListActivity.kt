/*
 * Shows two four-column grids of face records for the user's room: approved entries from `pass`,
 * and entries awaiting approval from `waitPass`. Owners can also delete or open those entries.
 * `initData` first gets a token from the optional `webInfo` extra and refreshes door data, and
 * only inside that callback does it read `userVo` and run `loadUserInfo`. `loadUserInfo` fills in
 * the room name, fetches both lists and, for OWNER, wires the item clicks. `mDatas` and
 * `mAuthDatas` back the two `FaceAdapter`s and are changed in place, each change followed by an
 * adapter notification. Deletions need a confirm dialog and a server reply, and a matching event
 * clears both lists and fetches them again.
 */
package com.dratavia.module_safeguard.facepass

import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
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
import com.dratavia.module_safeguard.business.facepass.FaceAdapter
import com.dratavia.module_safeguard.business.facepass.NewFaceVerifyActivity
import com.dratavia.module_safeguard.business.facepass.OwnerFaceAuthActivity
import com.dratavia.module_safeguard.data.MemberInfoEntity
import com.dratavia.module_safeguard.data.NewFaceTotalEntity
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.sollenia.base.activity.BaseDrataviaActivity

/**
 * 人脸通行证
 * 在此处公寓会分2种身份：owner：业主身份（目前支持只有业主身份才能修改人脸信息） tenant：租客（不能修改）
 */
@Route(path = "/safeguard/face/list")
class FaceListActivity() : BaseDrataviaActivity(), Parcelable {
    /**
     * Adapter for the approved grid (`rl_face`), backed by `mDatas`; item clicks open
     * `NewFaceVerifyActivity`.
     */
    private lateinit var mFaceAdapter: FaceAdapter
    /**
     * Adapter for the pending grid (`rl_auth`), backed by `mAuthDatas`; item clicks open
     * `OwnerFaceAuthActivity`.
     */
    private lateinit var mAuthFaceAdapter: FaceAdapter

    /**
     * Assigned only once the token and refresh callbacks in `initData` run; `deleteFace` and
     * `getFaceList` read `roomId` and project id from it, so neither may run before then.
     */
    lateinit var userVo: UserEntity

    /**
     * The adapter holds this same list, so it is filled with `addAll` and cleared in place rather
     * than reassigned.
     */
    val mDatas: MutableList<MemberInfoEntity> = arrayListOf()
    val mAuthDatas: MutableList<MemberInfoEntity> = arrayListOf()

    /**
     * Shared by both adapters: toggling it switches both grids together, and it is the only state
     * that `writeToParcel` stores.
     */
    private var isEditMode = false

    /**
     * Reads the single byte that `writeToParcel` writes; the two must stay in the same order and
     * format.
     */
    constructor(parcel: Parcel) : this() {
        isEditMode = parcel.readByte() != 0.toByte()
    }

    override fun getLayoutId() = R.layout.safeguard_activity_face_list

    override fun initView() {
        setTitleText("一脸通")
        val recyclerView = findViewById<RecyclerView>(R.id.rl_face)
        // Both grids use four columns, which must match `spanCount` in `initData` for the spacing
        // maths to hold.
        recyclerView.layoutManager = GridLayoutManager(this, 4)

        val recyclerView1 = findViewById<RecyclerView>(R.id.rl_auth)
        recyclerView1.layoutManager = GridLayoutManager(this, 4)
        findViewById<Button>(R.id.btn_verify_other).setOnClickListener(this)

        // Flips the edit flag and pushes it to both adapters with a full refresh, so any delete
        // controls appear or vanish in both grids at once; the label reads 完成 while editing and 编辑
        // otherwise.
        findViewById<TextView>(R.id.txt_edit).setOnClickListener {
            isEditMode = !isEditMode
            mFaceAdapter.updateMode(isEditMode)
            mFaceAdapter.notifyDataSetChanged()

            mAuthFaceAdapter.updateMode(isEditMode)
            mAuthFaceAdapter.notifyDataSetChanged()
            if (isEditMode) {
                findViewById<TextView>(R.id.txt_edit).text = "完成"
            } else {
                findViewById<TextView>(R.id.txt_edit).text = "编辑"
            }
        }
    }

    override fun initData() {

        // `webInfo` may be absent; it is passed unchanged to the token call.
        var webInfo = intentDelegate?.getStringExtra("webInfo")
        // The list is loaded only after both the token call and the door-info refresh succeed, so
        // nothing is fetched if either never calls back.
        CommonBusinessUtils.getRuxinToken(webInfo,this){
            //刷新如新auth
            CommonBusinessUtils.refreshRuxinDoorCustomInfo(it.access_token, this) {
                userVo = UserInfoManager().readUserVo()
                loadUserInfo()
            }

        }


        // Both adapters are built here, after the async token call has been started, and use the
        // same item layout.
        mFaceAdapter = FaceAdapter(this, mDatas, R.layout.safeguard_item_face)
        mAuthFaceAdapter = FaceAdapter(this, mAuthDatas, R.layout.safeguard_item_face)
        // Example for a 1080px-wide screen at 3x density: 1080 − 60·2 − 180·4 = 240px left over,
        // divided by 3 gaps = 80px between items. That value is converted back to dp for the
        // decoration.
        val spanCount = 4
        //屏幕宽度-左右边距-(条目的宽度x每行显示的个数)--->剩余的空白处 / （每行的条目数-1）--->每个条目之间的间距
        val space = (DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 20F) * 2 - DisplayUtil.dip2px(this, 60F) * spanCount) / (spanCount - 1).toFloat()

        // Each decoration is added once; calling `initData` again would stack a second spacing on
        // top of this one.
        findViewById<RecyclerView>(R.id.rl_face).addItemDecoration(GridSpacingItemDecoration(this, spanCount, DisplayUtil.px2dip(this, space)))
        findViewById<RecyclerView>(R.id.rl_auth).addItemDecoration(GridSpacingItemDecoration(this, spanCount, DisplayUtil.px2dip(this, space)))


        findViewById<RecyclerView>(R.id.rl_face).adapter = mFaceAdapter
        findViewById<RecyclerView>(R.id.rl_auth).adapter = mAuthFaceAdapter
    }

    fun loadUserInfo() {
        // Reads the user record again, so the room and role shown follow the latest refresh.
        userVo = UserInfoManager().readUserVo()
        findViewById<TextView>(R.id.txt_house_name).text = userVo.roomName.toString()
        getFaceList()
        // Only the exact strings TENANT and OWNER are handled; any other value leaves the edit
        // button's visibility and the item listeners untouched here.
        if (userVo.ownerType == "TENANT") {
            //如果是租客身份 则不显示编辑按钮
            findViewById<TextView>(R.id.txt_edit).visibility = View.GONE
        } else if (userVo.ownerType == "OWNER") {
            //只有业主身份
            findViewById<TextView>(R.id.txt_edit).visibility = View.VISIBLE
            // Listeners are attached only for OWNER, so for any other role, taps on items in
            // either grid do nothing here.
            mFaceAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                override fun onItemClick(viewId: Int, index: Int) {
                    if (viewId == R.id.img_delete) {
                        MultiChoiceDialog.Builder(this@FaceListActivity)
                            .setTitle("您确定要删除该家人的人脸认证权限吗？")
                            .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_dialog)
                            .setOnCancelListener("取消") {}
                            .setOnEnsureListener("确定") {
                                // The dialog captures `index` when the tap happens; `deleteFace`
                                // then finds the row again by id once the server replies.
                                deleteFace(mDatas[index].id, index, true)
                            }
                            .show()
                    } else if (viewId == R.id.img_face) {
                        // Passes the tapped member as JSON under "member"; the Verify-others
                        // button opens the same screen with no member.
                        NavRouter.getInstance()
                            .toActivity(this@FaceListActivity, NewFaceVerifyActivity::class.java)
                            .putString("member", GsonUtils.toJson(mDatas[index]))
                            .setUp()
                    }
                }

                override fun onLongClick(viewId: Int, index: Int) {
                }

            })
            mAuthFaceAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                override fun onItemClick(viewId: Int, index: Int) {
                    if (viewId == R.id.img_delete) {
                        MultiChoiceDialog.Builder(this@FaceListActivity)
                            .setTitle("您确定要删除该家人的人脸认证权限吗？")
                            .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_dialog)
                            .setOnCancelListener("取消") {}
                            .setOnEnsureListener("确定") {
                                // The `false` flag makes `deleteFace` remove the row from the
                                // pending list instead of the approved one.
                                deleteFace(mAuthDatas[index].id, index, false)
                            }
                            .show()
                    } else if (viewId == R.id.img_face) {
                        NavRouter.getInstance()
                            .toActivity(this@FaceListActivity, OwnerFaceAuthActivity::class.java)
                            .putString("member", GsonUtils.toJson(mAuthDatas[index]))
                            .setUp()
                    }
                }

                override fun onLongClick(viewId: Int, index: Int) {
                }

            })
        }

    }

    /**
     * 删除人脸
     */
    fun deleteFace(id: Int, index: Int, isVerify: Boolean) {
        // Sends the record id together with the user's project and room ids; the `build()` result
        // is cast to the map type the service method takes.
        val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .unBind(RequestParamsBuilder()
                        .putInt("id", id)
                        .putString("projectId", userVo.applicaitonProjectId)
                        .putString("houseId", userVo.roomId)
                        .build() as MutableMap<String, Any>?)
        // Only a successful response removes the row, so a failed call leaves both lists
        // unchanged.
        startRequest(request, object : CommSubscriber<BaseResponse<*>>(this@FaceListActivity) {
            override fun onResponse(response: BaseResponse<*>) {
                ToastManager.getInstance(this@FaceListActivity).showToast("删除成功")
                if (isVerify) {
                    // The row is removed locally only after the server confirms, and is looked up
                    // by id, since the list may have been reloaded while the request was in flight.
                    val pos = mDatas.indexOfFirst { it.id == id }
                    if (pos >= 0) {
                        mDatas.removeAt(pos)
                        mFaceAdapter.notifyItemRemoved(pos)
                    }
                } else {
                    val pos = mAuthDatas.indexOfFirst { it.id == id }
                    if (pos >= 0) {
                        mAuthDatas.removeAt(pos)
                        mAuthFaceAdapter.notifyItemRemoved(pos)
                    }
                }
            }

        })

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tv_common_top_right -> {
            }
            // Opens the verify screen empty, to enrol a family member who has no record yet.
            R.id.btn_verify_other -> {//认证其他家人
                NavRouter.getInstance().toActivity(this, NewFaceVerifyActivity::class.java).setUp()
            }
            else -> {
            }

        }
    }

    /**
     * 获取人脸列表
     */
    private fun getFaceList() {
        // The list is fetched for `roomId` only.
        val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .getFaceList(RequestParamsBuilder()
                        .putString("houseId", userVo.roomId)
                        .build() as MutableMap<String, Any>?)
        startRequest(request, object : CommSubscriber<BaseResponse<NewFaceTotalEntity>>(this@FaceListActivity) {
            override fun onResponse(response: BaseResponse<NewFaceTotalEntity>) {
                // New results are appended to the existing lists, so a caller that wants a fresh
                // list clears them first, as `onEvent` does.
                var list = response.data.pass
                var waitList = response.data.waitPass
                if (NotNullUtils.isListNotNull(list)) {
                    mDatas.addAll(list!!)
                    mFaceAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.txt_tips_auth).visibility = View.VISIBLE
                    findViewById<View>(R.id.divider).visibility = View.GONE
                }
                // `txt_tips_auth` is set in both branches here, so its final state depends on
                // `waitList` alone, whatever the approved-list block set above.
                if (NotNullUtils.isListNotNull(waitList)) {
                    mAuthDatas.addAll(waitList!!)
                    mAuthFaceAdapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.txt_tips_auth).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.txt_tips_auth).visibility = View.GONE
                }
                // Empty state applies only when both lists are null or empty. Otherwise divider
                // and content are shown, and edit is shown unless the user is a tenant.
                if (NotNullUtils.isListNull(list) && NotNullUtils.isListNull(waitList)) {
                    findViewById<View>(R.id.cl_empty).visibility = View.VISIBLE
                    findViewById<View>(R.id.divider).visibility = View.GONE
                    findViewById<TextView>(R.id.txt_edit).visibility = View.GONE

                } else {
                    // The edit button shows for every role except TENANT here, including roles
                    // that `loadUserInfo` left without item listeners. The divider ends up visible
                    // whenever either list has entries.
                    if (userVo.ownerType != "TENANT") {
                        findViewById<TextView>(R.id.txt_edit).visibility = View.VISIBLE
                    }
                    findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    findViewById<View>(R.id.cl_empty).visibility = View.GONE
                }
            }

        })
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // Reloads only when the event type matches and it carries no params. Both lists are
        // cleared and the adapters notified before `getFaceList` appends, so rows are not
        // duplicated.
        if ("safeguawrdchoose_member" == baseEvent.type && baseEvent.params == null) {
            mDatas.clear()
            mAuthDatas.clear()
            mFaceAdapter.notifyDataSetChanged()
            mAuthFaceAdapter.notifyDataSetChanged()
            getFaceList()
        }
    }

    /**
     * Writes 1 when in edit mode and 0 otherwise; the Parcel constructor treats any nonzero byte
     * as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEditMode) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds the activity through the Parcel constructor, which restores only `isEditMode`.
     */
    companion object CREATOR : Parcelable.Creator<FaceListActivity> {
        override fun createFromParcel(parcel: Parcel): FaceListActivity {
            return FaceListActivity(parcel)
        }

        override fun newArray(size: Int): Array<FaceListActivity?> {
            return arrayOfNulls(size)
        }
    }
}
