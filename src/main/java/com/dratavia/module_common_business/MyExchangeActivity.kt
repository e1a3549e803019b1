/*
 * Shows the user's exchange records as a paged list with pull-to-refresh and load-more. The page
 * field holds the next page to request. getExchange copies it into reqPage and asks for LIMIT
 * items. On the response it clears the list when reqPage is 1, sets page to reqPage + 1 and
 * appends the items. Refresh resets page to 1 before fetching, while load-more fetches whatever
 * page is current.
 */
package com.dratavia.module_common_business

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.common_activity_refresh_list.*

class MyExchangeActivity : BaseDrataviaActivity() {

    override fun getLayoutId(): Int = R.layout.common_activity_refresh_list
    var mDatas: ArrayList<RewardsTotalEntity.RewardsSinglePointsEntity> = arrayListOf()

    // One-based number of the next page to fetch. It advances only in onResponse, so a failed
    // request leaves it unchanged and the next load-more asks for the same page again.
    var page = 1
    // Page size, sent as "c" next to the page number "p".
    var LIMIT = 10
    var mAdapter: SinglePointAdapter? = null
    override fun initView() {

    }

    override fun initData() {
        setTitleText("我的兑换")
        setTitleBarColor(R.color.color_white)
        mAdapter = SinglePointAdapter(this, mDatas, R.layout.common_item_rewards_my_points, SinglePointAdapter.TYPE_MYEXCHANGE)
        common_refresh_list.setAdapter(mAdapter!!)
        getExchange()
        common_refresh_list.setEnableRefresh(true)
        common_refresh_list.setEnableLoadMore(true)
        common_refresh_list.setOnRefreshListener(OnRefreshListener {
                // The refresh indicator closes after 1000 ms whether or not the request has
                // answered.
                it.finishRefresh(1000)
                page = 1
                getExchange()
            })
        common_refresh_list.setOnLoadMoreListener(OnLoadMoreListener {
                it.finishLoadMore(1000)
                getExchange()
            })
    }

    private fun getExchange() {
        val req = GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        // The page is captured at send time so the handler knows which page it answered, even if a
        // refresh resets page to 1 in the meantime.
        val reqPage = page
        val map = RequestParamsBuilder().putInt("p", reqPage).putInt("c", LIMIT).build() as HashMap<String, Any>
        val request = req.getMyExchangeItemList(map)
        startRequest(request, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>>(this) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>) {

                // Example: a refresh sends p=1, so this clears mDatas before appending and page
                // becomes 2. The next load-more then sends p=2.
                if (reqPage == 1) {
                    mDatas.clear()
                    runOnUiThread {
                        // The empty state is updated only on page 1, so an empty later page does
                        // not show it.
                        common_refresh_list.controlContentEmpty(response.data?.list.isNullOrEmpty())
                    }
                }
                page = reqPage + 1
                response.data?.let { data ->
                    data.list?.let {
                        mDatas.addAll(it)
                    }
                }
                // Runs even when data or its list is null, which leaves the rows as they were.
                mAdapter?.notifyDataSetChanged()
            }
        })
    }
}
