/*
 * Shows face-pass data as a refreshable list of rooms, each holding a nested list of household
 * members. initData builds the outer adapter, reads the stored user and then starts the list query
 * and a first-use check. When a "webInfo" argument is present, those steps run only after a token
 * call and an info-refresh call. Member taps and long presses become BaseEvents posted on
 * RxBusHelper, and this class's onEvent turns them into a navigation to FaceAuthFragment or a
 * delete dialog. A confirmed delete calls unBind and then re-queries, which refills the shared
 * mDatas list that the outer adapter was built with.
 */
package com.dratavia.module_safeguard.facepass

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.FacePassEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseLibActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class FaceListFragment : BaseDrataviaFragment() {

    /**
     * Created in initData. The safe call in queryFaceList skips the notify while this is still
     * null.
     */
    var mAdapter: FaceRoomAdapter? = null

    /**
     * queryFaceList clears and refills this same instance rather than assigning a new list, then
     * notifies the adapter that was built with it.
     */
    var mDatas = arrayListOf<FacePassEntity>()
    /**
     * This class only ever sets it to true. It decides whether btn_confirm is shown.
     */
    var isOwner = false

    override fun onFirstView() {

    }

    override fun initData() {

        // Each outer row uses the single-room layout, and its data comes from the shared mDatas
        // list.
        mAdapter = FaceRoomAdapter(mActivityCtx, mDatas, R.layout.safeguard_item_facepass_singleroom)
        requireView().findViewById<RefreshListView>(R.id.rl_face).setAdapter(mAdapter!!)
        // Paging is off, so the list reloads only through pull-to-refresh, a delete or the first
        // load.
        requireView().findViewById<RefreshListView>(R.id.rl_face).setEnableLoadMore(false)

        // Without "webInfo", the stored user is read directly. With it, getRuxinToken and then
        // refreshRuxinDoorCustomInfo run first, and the user read and both requests happen inside
        // the innermost callback.
        val webInfo: String? = this@FaceListFragment?.arguments?.getString("webInfo")
        if (webInfo.isNullOrEmpty()) {
            userVo = UserInfoManager().readUserVo()
            queryFaceList()
            firstFaceThroughCheck()
        } else {
            CommonBusinessUtils.getRuxinToken(webInfo, mActivityCtx as BaseLibActivity) {

                CommonBusinessUtils.refreshRuxinDoorCustomInfo(it.access_token, mActivityCtx as BaseLibActivity) {

                    userVo = UserInfoManager().readUserVo()

                    queryFaceList()

                    firstFaceThroughCheck()
                }
            }
        }
    }

    internal var userVo: UserEntity? = null

    /**
     * Sends an empty parameter set. A non-empty string in data is shown as a toast, and a null or
     * empty one leaves the screen unchanged.
     */
    internal fun firstFaceThroughCheck() {
        startRequest(GTNetworkManager.getInstance()
                .create(SafeGuardApiService::class.java)
                .isFirstFaceThrough(RequestParamsBuilder().build()),
                object : CommSubscriber<BaseResponse<String>>(mActivityCtx) {
                    override fun onResponse(t: BaseResponse<String>) {
                        if (!t.data.isNullOrEmpty()) {
                            ToastManager.getInstance(mActivityCtx).showToast(t.data)
                        }
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_facepass
    }

    override fun initView(contentView: View?) {
        // Opens FaceAuthFragment with only isEditable set. No data, houseId or id is passed,
        // unlike the member-click path in onEvent.
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isEditable", true)
            navigation(com.dratavia.module_safeguard.facepass.FaceAuthFragment(), bundle, false);
        }

        requireView().findViewById<RefreshListView>(R.id.rl_face).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The spinner stops after the fixed delay, whether or not the new query has
                // finished.
                refreshLayout.finishRefresh(1000);
                queryFaceList()
            }
        })

        requireView().findViewById<TextView>(R.id.txt_tips).isSelected = true
    }

    internal fun queryFaceList() {
        startRequest(GTNetworkManager.getInstance()
                .create(SafeGuardApiService::class.java)
                .queryFaceList(RequestParamsBuilder().build()),
                object : CommSubscriber<BaseResponse<List<FacePassEntity>>>(mActivityCtx) {
                    override fun onResponse(t: BaseResponse<List<FacePassEntity>>) {
                        // The old rows are replaced wholesale, and the empty view is toggled from
                        // the new size.
                        mDatas.clear()
                        mDatas.addAll(t.data)
                        mAdapter?.notifyDataSetChanged()
                        if (mDatas.isEmpty()) {
                            // 列表为空时展示空视图
                            requireView().findViewById<RefreshListView>(R.id.rl_face).controlContentEmpty(true)
                        } else {
                            // 设置一个参数看是不是业主
                            requireView().findViewById<RefreshListView>(R.id.rl_face).controlContentEmpty(false)
                            // Checks every member of every room. For example, room A with TENANT
                            // and KINSFOLK plus room B with one OWNER makes the button visible.
                            for (p in mDatas) {
                                val familyList = p.familyList;
                                if (!familyList.isNullOrEmpty()) {
                                    for (f in familyList) {
                                        if ("OWNER" == f.customerType) {
                                            isOwner = true;
                                        }
                                    }
                                }
                            }

                            if (isOwner) {
                                requireView().findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.btn_confirm).visibility = View.GONE
                            }

                        }
                    }
                })
    }


    /**
     * Binds one room per row, with the room name on top and that room's members shown through a
     * nested SingleFaceAdapter.
     */
    class FaceRoomAdapter(context: Context, list: MutableList<FacePassEntity>, layout: Int) : BaseAdapter<FacePassEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val familyListView = getViewById(holder, R.id._listview) as RecyclerView
            val room = getViewById(holder, R.id.txt_room_name) as TextView

            val data = mDatas[position]

            room.text = data.roomName

            val familyList = data.familyList;
            if (!familyList.isNullOrEmpty()) {
                // A new inner adapter and listener are built on every bind, so a rebind replaces
                // the previous ones for that row.
                val adapter = SingleFaceAdapter(mContext, familyList, R.layout.common_item_room_member)
                familyListView.adapter = adapter
                adapter.notifyDataSetChanged()

                // This is per room, unlike the fragment's isOwner. The listeners below capture it
                // together with this bind's familyList and data.
                var isRoomOwner = false;
                for (f in familyList) {
                    if ("OWNER" == f.customerType) {
                        isRoomOwner = true;
                    }
                }

                adapter.setOnCommonItemClickListener(object : OnCommonItemClickListener {
                    // Posts the event unless three things hold at once: the room has an owner, the
                    // member is authenticated (isAuth not 0) and the member is not OWNER. For
                    // example, an authenticated TENANT in a room with an OWNER posts nothing, but
                    // an unauthenticated one does.
                    override fun onLongClick(home: Int, position: Int) {
                        val event = BaseEvent.withType("safeguawrdface_list_item_long_click")
                        val param = hashMapOf<String, Any>()
                        val singlePerson = familyList[position]
                        // A null id becomes an empty string. That still passes deleteFaceItem's
                        // null check.
                        param["id"] = singlePerson.id ?: ""
                        event.params = param

                        if (isRoomOwner) {
                            if (singlePerson?.isAuth == 0) { // 如果未认证
                                RxBusHelper.post(event)
                            } else {
                                // 长按删除
                                if ("OWNER" == singlePerson?.customerType) {
                                    // 如果点击对象是业主，就弹出删除框
                                    RxBusHelper.post(event)
                                }
                            }


                        } else {
                            RxBusHelper.post(event)
                        }
                    }

                    // isEditable is false only when the room has an owner, the member is
                    // authenticated and the member is not OWNER. In every other case it is true.
                    override fun onItemClick(home: Int, position: Int) {
                        val event = BaseEvent.withType("safeguawrdface_list_item_click")
                        val param = hashMapOf<String, Any>()
                        val singlePerson = familyList[position]

                        if (isRoomOwner) {
                            // 业主，未认证的话，都可以修改弹框
                            if (singlePerson?.isAuth == 0) {
                                param["isEditable"] = true
                            } else {
                                // 如果是业主， 就可以修改他们的
                                if ("OWNER" == singlePerson?.customerType) {
                                    param["isEditable"] = true
                                } else {
                                    // 不是业主
                                    param["isEditable"] = false
                                }
                            }
                        } else {
                            // 房间内没有业主，都可以修改
                            param["isEditable"] = true
                        }

                        // 点击对象
                        param["data"] = singlePerson
                        // The empty-string fallback keeps the non-null String cast in onEvent from
                        // failing.
                        param["houseId"] = data.roomId ?: ""
                        param["id"] = singlePerson.id ?: ""

                        event.params = param
                        RxBusHelper.post(event)

                    }
                })

            }


        }
    }

    /**
     * Binds one member card with portrait, name, role, face status and the phone tail.
     */
    class SingleFaceAdapter(context: Context, list: List<FacePassEntity.SingleFaceEntity>, layout: Int) : BaseAdapter<FacePassEntity.SingleFaceEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            val face = getViewById(holder, R.id.img_potrait) as ImageView
            val name = getViewById(holder, R.id.txt_name) as TextView
            val role = getViewById(holder, R.id.txt_role) as TextView
            val faceSysStatus = getViewById(holder, R.id.txt_status) as TextView
            val mobile = getViewById(holder, R.id.txt_mobile) as TextView

            // The status label is shown with its fixed text only when no face image URL exists.
            if (data.faceUrl.isNullOrEmpty()){
                faceSysStatus.visibility = View.VISIBLE
                faceSysStatus.text = "待添加"
            } else{
                faceSysStatus.visibility = View.GONE
            }

            // Unauthenticated members get a prefix with the real name in full-width brackets.
            // Others show the nick name alone, or the nick name followed by the bracketed real
            // name when that name is present.
            if (data.isAuth == 0) { // 未认证
                name.text = "未认证用户（${data.realName}）"
            } else {
                if (data.realName.isNullOrEmpty()) {
                    name.text = data.nickName
                } else {
                    name.text = "${data.nickName}（${data.realName}）"
                }
            }

            // The same default icon serves as placeholder and error image, and the result is
            // cropped to a circle.
            face.loadNetUrl(this.mContext, data.faceUrl, RequestOptions().error(R.drawable.icon_face_list_default).placeholder(R.drawable.icon_face_list_default).circleCrop())

            // A customerType outside these three leaves the role view's text as it was.
            when (data.customerType) {
                "TENANT" -> role.text = "租客"
                "OWNER" -> role.text = "业主"
                "KINSFOLK" -> role.text = "家属"
            }

            if (!data.userPhone.isNullOrEmpty()) {
                // Only numbers longer than four characters are shown. For "13800001234" (length
                // 11), substring(7, 11) gives "1234", and a four-character number sets nothing.
                if (data.userPhone.length > 4) {
                    val length = data.userPhone.length
                    mobile.text = "（手机尾号${data.userPhone.substring(length - 4, length)}）"
                }
            }

            // 点击事件
            holder?.itemView?.setOnLongClickListener {
                // The position is read when the press happens, not at bind time, and the outer
                // adapter's listener uses it to index familyList.
                mOnCommonItemClickListener?.onLongClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
                // Returning true consumes the long press, so the click listener does not also run.
                return@setOnLongClickListener true
            }
            holder?.itemView?.setOnClickListener {
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
            }
        }
    }


    /**
     * Does nothing for a null id. On confirm it sends unBind with the id and flag 0, then shows a
     * toast and re-queries the list so the removed member disappears.
     */
    private fun deleteFaceItem(id: String?) {
        if (id != null) {
            GTDialog.Builder(mActivityCtx)
                    .setTitle("删除该住户后，ta将失去一脸通权限，您是否删除？")
                    .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_choose_dialog_style_1)
                    .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                        override fun onCancel() {
                        }
                    })
                    .setOnEnsureListener("删除", object : GTDialog.OnEnsureListener {
                        override fun onEnsure() {

                            // The request starts only from the ensure button, and cancel just
                            // closes the dialog.
                            startRequest(GTNetworkManager.getInstance()
                                    .create(SafeGuardApiService::class.java)
                                    .unBind(RequestParamsBuilder().putString("id", id).putInt("flag",0).build()),
                                    object : CommSubscriber<BaseResponse<*>>(mActivityCtx) {
                                        override fun onResponse(t: BaseResponse<*>) {
                                            ToastManager.getInstance(mActivityCtx).showToast("删除成功");
                                            queryFaceList()
                                        }
                                    })
                        }
                    })
                    .show();
        }

    }

    /**
     * The base handler runs first, and then the two list event types are dispatched. All other
     * types are ignored.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        when (event.type) {
            "safeguawrdface_list_item_click" -> {
                val params = event.params
                // These casts assume the map built in onItemClick, where isEditable and data are
                // always set.
                val isEditable = params["isEditable"] as Boolean
                val data = params["data"] as FacePassEntity.SingleFaceEntity

                val bundle = Bundle()
                bundle.putBoolean("isEditable", isEditable)
                bundle.putSerializable("data", data)
                bundle.putString("houseId", params["houseId"] as String)
                // id is cast as nullable, while houseId is cast as non-null because of its
                // empty-string fallback.
                bundle.putString("id", params["id"] as String?)
                navigation(com.dratavia.module_safeguard.facepass.FaceAuthFragment(), bundle, false);
            }
            "safeguawrdface_list_item_long_click" -> {
                val params = event.params
                // The id comes from the long-click map, which may hold an empty string but never
                // null.
                deleteFaceItem(params["id"] as String?)
            }
            else -> {
            }
        }
    }
}
