package com.dratavia.module_safeguard.carpass

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapterWrapper
import com.dratavia.commonlib.recyclerview.LoadMoreRecyclerView
import com.dratavia.commonlib.recyclerview.RefreshWrapper
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.CarHistoryEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @description 车辆通行历史记录
 */
@Route(path = "/safeguard/CarsHistory")
class CarHistoryActivity : BaseDrataviaActivity() {

    private lateinit var refreshWrapper: RefreshWrapper
    internal lateinit var baseAdapterWrapper: BaseAdapterWrapper
    private var plateNumber: String? = null
    private lateinit var recyclerView: LoadMoreRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    private var mDatas: MutableList<CarHistoryEntity> = ArrayList()
    private var pageNum = 1
    private val numPerPage = 20

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_car_history
    }

    override fun initView() {
        setTitleText("通行记录")

        recyclerView = `$`(R.id.ll_car_history) as LoadMoreRecyclerView
        refreshLayout = `$`(R.id.refreshLayout) as SmartRefreshLayout
        refreshWrapper = RefreshWrapper(refreshLayout, recyclerView)
        refreshWrapper.setOnEasyLoadListener(object : RefreshWrapper.OnEasyLoadListener {
            override fun onRefresh() {
                mDatas.clear()
                baseAdapterWrapper.notifyDataSetChanged()
                pageNum = 1
                getCarHistory()
            }

            override fun onLoadMore(): Boolean {
                getCarHistory()
                return false
            }
        })
    }

    override fun initData() {

        plateNumber = intentDelegate?.getStringExtra(PLATE_NUMBER)
        baseAdapterWrapper = BaseAdapterWrapper(CarHistoryAdapter(this@CarHistoryActivity, mDatas, R.layout.safeguard_item_carhistory))
        recyclerView.attachWrapper(baseAdapterWrapper)

        getCarHistory()
    }

    private fun getCarHistory() {
        val service = GTNetworkManager.getInstance().create<SafeGuardApiService>(SafeGuardApiService::class.java)
        val paramsBuilder = RequestParamsBuilder().putString("plateNumber", plateNumber)
                .putInt("numPerPage", numPerPage)
                .putInt("pageNum", pageNum)
        val entity = UserInfoManager.getInstance().readUserVo()
        val publisher = service.getCarRecord(paramsBuilder.putString("projectId", entity!!.projectId).buildRequestBody())
        startRequest(publisher, object :
                CommSubscriber<BaseResponse<List<CarHistoryEntity>>>(this) {

            override fun onResponse(response: BaseResponse<List<CarHistoryEntity>>) {
                if (pageNum == 1 && NotNullUtils.isListNull(response.data)) {
                    showLayoutEmptyTop()
                    return
                }
                showLayoutContent()
                response.data?.let { mDatas.addAll(it) }
                baseAdapterWrapper.notifyDataSetChanged()
                pageNum++
            }

        })
    }

    companion object {
        val PLATE_NUMBER = "plate_number"
    }
}
