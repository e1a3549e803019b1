/*
 * Shows a house's visitor records as a paged list in a pull-to-refresh layout and opens a record's
 * details when an item is tapped. initData reads the area, room and house id from the arguments,
 * binds the adapter to the shared mDatas list and loads the first page. Pull-to-refresh resets
 * page to 1 and load-more requests the current page. getRecords is the only fetch path, and its
 * response handler decides whether to replace or append data and then advances page.
 */
package com.dratavia.module_safeguard.business.visitor

import android.os.Bundle
import android.view.View

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.AppointmentListEntity
import com.dratavia.module_safeguard.visitor.VisitorHomeFragment
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.safeguard_fragment_record.*

import java.util.ArrayList

class VisitorRecordFragment : BaseDrataviaFragment(){
    private var mAdapter: VisitorRecordAdapter? = null
    /**
     * The adapter keeps this same list instance, so it is changed in place and the adapter is
     * notified.
     */
    internal var mDatas: MutableList<AppointmentListEntity.SingleAppointmentEntity> = ArrayList()
    var houseId: String? = null
    /**
     * This is the next page to request. It starts at 1 and grows by one after each response.
     */
    internal var page = 1
    internal var LIMIT = 20

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_record
    }

    override fun initView(view: View) {
        
        rl_record.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // The header closes after 1000 ms whether or not the request has returned.
                it.finishRefresh(1000)
                // Resetting to 1 makes the response handler clear the old rows before adding new
                // ones.
                page = 1
                getRecords()
            }
        })
        rl_record.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                it.finishLoadMore(1000)
                // No increment is needed here: after the first load, page is already 2, so page 2
                // is requested.
                getRecords()
            }
        })
        setHolderTitle("访客记录")
    }

    override fun initData() {
        val areaName = arguments?.getString("areaName")
        val roomName = arguments?.getString("roomName")
        // houseId must be set before getRecords runs, because it is sent as a request parameter.
        houseId = arguments?.getString("houseId")
        tips_title.text = areaName
        txt_house_name.text = roomName
        mAdapter = VisitorRecordAdapter(mActivityCtx, mDatas, R.layout.safeguard_item_new_visitor)
        rl_record.setAdapter(mAdapter!!)
        getRecords()
        mAdapter?.setOnCommonItemClickListener(object: BaseAdapter.OnCommonItemClickListener{
            override fun onItemClick(type: Int, position: Int) {
                val data = Bundle()
                // position indexes mDatas directly, because the adapter shows that same list.
                data.putSerializable("data", mDatas[position])
                navigation(VisitorHomeFragment(), data, true)
            }

            override fun onLongClick(type: Int, position: Int) {

            }
        })
    }

    override fun onFirstView() {

    }

    private fun getRecords() {
        val service = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
        val params = RequestParamsBuilder()
                .putInt("pageNum", page)
                .putInt("numPerPage", LIMIT)
                .putString("houseId", houseId)
        startRequest(service.getVisitorRecord(params.buildRequestBody()), object : CommSubscriber<BaseResponse<AppointmentListEntity>>(mActivityCtx) {
            override fun onResponse(response: BaseResponse<AppointmentListEntity>) {
                // Only the first page clears the list and sets the empty-state view; later pages
                // just append.
                if (1 == page) {
                    mDatas.clear()
                    rl_record.controlContentEmpty(if(response.data.recordList == null || response.data.recordList.isEmpty()) true else false)
                }
                response.data.recordList?.let { mDatas.addAll(it) }
                mAdapter?.notifyDataSetChanged()
                // This runs after every response, including one with a null or empty recordList.
                page++
            }
        })
    }

}
