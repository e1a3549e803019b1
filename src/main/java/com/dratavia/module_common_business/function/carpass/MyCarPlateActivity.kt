/*
 * Shows the user's car plates in a paged, pull-to-refresh list loaded from UserInfoApiService,
 * with screens for adding and editing plates and long-press deletion. initData attaches the
 * adapter to mDatas and loads the first page, and loadCarPlate either replaces or appends rows
 * depending on the page it requested. A pull-to-refresh, the "safeguawrdadd_car" event and a
 * successful delete each reset page to 1 and reload. The adapter opens the edit screen on tap and
 * passes long presses back to the activity, which asks for confirmation in a dialog before
 * deleting.
 */
package com.dratavia.module_common_business.function.carpass

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.car.CarTotalEntity
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

@Route(path = "/common/CarsPermit")
class MyCarPlateActivity : BaseDrataviaActivity() {


    var mAdapter: CarPlateAdapter? = null
    /**
     * Holds the next page to request: it starts at 1, and after each response it becomes the
     * requested page plus one.
     */
    var page: Int = 1
    /**
     * Page size, sent as "c" together with the page number "p".
     */
    var count: Int = 10
    /**
     * Given to the adapter in initData; loadCarPlate changes this same list in place and then
     * calls notifyDataSetChanged.
     */
    var mDatas: ArrayList<CarTotalEntity.SingleCarPlageEntity> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.common_activity_car_pass_home
    }

    override fun initView() {
        setTitleText("我的车辆")
        findViewById<TextView>(R.id.txt_add_plate).setOnClickListener {
            NavRouter.getInstance().toActivity(this@MyCarPlateActivity, AddMyCarPlateActivity::class.java).setUp()
        }
        findViewById<RefreshListView>(R.id.rl_plate).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Ends the refresh animation after a fixed delay, whether or not the reload has
                // answered yet.
                refreshLayout.finishRefresh(1000)
                page = 1;
                loadCarPlate()
            }

        })
    }

    override fun initData() {
        mAdapter = CarPlateAdapter(this, mDatas, R.layout.common_item_car_plate)
        findViewById<RefreshListView>(R.id.rl_plate).adapter = mAdapter!!
        mAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {

            }

            override fun onLongClick(id: Int, position: Int) {
                // The position comes from the adapter's long-press handler and is used as an index
                // into mDatas.
                deleteFaceItem(mDatas[position].id)
            }

        })
        loadCarPlate()
    }

    fun loadCarPlate() {
        // The page is captured so the response is handled against the page that was requested,
        // even if page changes before the reply arrives.
        val reqPage = page
        val params = RequestParamsBuilder().putInt("p", reqPage).putInt("c", count).build() as MutableMap<String, Any>?
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getCarPlateList(params)
        startRequest(flowable, object : CommSubscriber<BaseResponse<CarTotalEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<CarTotalEntity>) {
                //处理数据
                val datas = response.getData().list
                // Only a first-page response clears the list and sets the empty view, so a later
                // empty page appends nothing and leaves the empty state unchanged.
                if (reqPage == 1) {
                    mDatas.clear()
                    findViewById<RefreshListView>(R.id.rl_plate).controlContentEmpty(datas.isNullOrEmpty())
                }
                if (datas != null && !datas.isEmpty()) {
                    mDatas.addAll(datas)
                }
                // The page advances even when the response list is null or empty; for example, a
                // reply to page 1 sets page to 2.
                page = reqPage + 1
                mAdapter?.notifyDataSetChanged()
            }

        })
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            "safeguawrdadd_car" -> {
                page = 1
                loadCarPlate()
            }
        }
    }

    private fun deleteFaceItem(id: String?) {
        // A null id does nothing; otherwise nothing is deleted until the user confirms in the
        // dialog.
        id?.let {
            GTDialog.Builder(this@MyCarPlateActivity)
                    .setTitle("您确定是否删除车牌记录？")
                    .setLayoutId(R.layout.common_multi_choose_dialog_style_1)
                    .setOnCancelListener("取消", object : GTDialog.OnCancelListener {
                        override fun onCancel() {

                        }
                    })
                    .setOnEnsureListener("删除", object : GTDialog.OnEnsureListener {
                        override fun onEnsure() {
                            val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).deleteCarPlate(id)
                            startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this@MyCarPlateActivity) {
                                override fun onResponse(response: BaseResponse<Any>) {
                                    ToastManager.getInstance(this@MyCarPlateActivity).showToast("删除成功")
                                    // After a delete succeeds, the list reloads from page 1 so the
                                    // removed row is cleared.
                                    page = 1
                                    loadCarPlate()
                                }
                            })
                        }
                    })
                    .show()
        }
    }

    /**
     * Binds each plate number to a row; tapping a row opens the edit screen, and a long press is
     * passed on to the listener the activity registered.
     */
    class CarPlateAdapter(context: Context, list: List<CarTotalEntity.SingleCarPlageEntity>, layout: Int) : BaseAdapter<CarTotalEntity.SingleCarPlageEntity>(context, list, layout) {


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var data: CarTotalEntity.SingleCarPlageEntity = mDatas[position]
            holder.itemView.findViewById<TextView>(R.id.txt_plate).text = data.plateNumber
            holder.itemView.setOnClickListener {
                // Unlike the add button, this passes the plate's "id", so AddMyCarPlateActivity
                // opens for that existing plate.
                NavRouter.getInstance().toActivity(mContext, AddMyCarPlateActivity::class.java).putString("id", data.id).setUp()

            }

            holder.itemView.setOnLongClickListener {
                if (mOnCommonItemClickListener != null) {
                    mOnCommonItemClickListener!!.onLongClick(DEFAULT_ID, position)
                }
                // Returning true consumes the long press, so the tap handler does not also fire.
                true
            }
        }
    }
}
