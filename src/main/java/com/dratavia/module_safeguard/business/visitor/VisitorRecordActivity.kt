package com.dratavia.module_safeguard.business.visitor

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapterWrapper
import com.dratavia.commonlib.recyclerview.LoadMoreRecyclerView
import com.dratavia.commonlib.recyclerview.RefreshWrapper
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.AppointmentListEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@Route(path = "/safeguard/Appointment/record")
class VisitorRecordActivity :BaseDrataviaActivity(){
    internal var mDatas: MutableList<AppointmentListEntity.SingleAppointmentEntity> = ArrayList()
    private lateinit var rlRecord: LoadMoreRecyclerView
    private lateinit var srRecords: SmartRefreshLayout
    internal var page: Int=1
    internal var LIMIT: Int = 20
    private lateinit var refreshWrapper: RefreshWrapper
    private lateinit var baseAdapterWrapper: BaseAdapterWrapper

    override fun getLayoutId(): Int =R.layout.safeguard_actiivty_record


    override fun initView() {
        rlRecord  = `$`(R.id.rl_record) as LoadMoreRecyclerView
        srRecords =`$`(R.id.sr_records) as SmartRefreshLayout
        refreshWrapper = RefreshWrapper(srRecords,rlRecord)
        refreshWrapper.setOnEasyLoadListener(object : RefreshWrapper.OnEasyLoadListener {
            override fun onRefresh() {
                page=1
                getRecords()
            }

            override fun onLoadMore(): Boolean {
                getRecords()
                return false
            }
        })
        setTitleText("访客记录")
    }

    override fun initData() {
        baseAdapterWrapper = BaseAdapterWrapper(VisitorAdapter(this, mDatas, R.layout.safeguard_item_visitor))
        rlRecord.attachWrapper(baseAdapterWrapper)
        getRecords()
    }


    private fun getRecords() {
        val visitorRecord = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .getVisitorRecord(RequestParamsBuilder()
                        .putInt("pageNum",page)
                        .putInt("numPerPage",LIMIT)
                        .buildRequestBody())
        startRequest(visitorRecord,object : CommSubscriber<BaseResponse<AppointmentListEntity>>(this){
            override fun onResponse(response: BaseResponse<AppointmentListEntity>) {
                if (response.data != null) {
                    val result = response.data
                    if (!NotNullUtils.isListNull(result.recordList)) {
                        if (1 == page)
                            mDatas.clear()
                        mDatas.addAll(response.data!!.recordList!!)
                        baseAdapterWrapper.notifyDataSetChanged()
                        page++
                        // All records loaded once the list reaches the server's total
                        refreshWrapper.loadComplete(mDatas.size == response.data!!.totalCount)
                    }
                }
            }
        })
    }
}
