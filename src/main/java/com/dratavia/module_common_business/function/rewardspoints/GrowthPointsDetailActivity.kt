/*
 * Shows the user's total score above a paged list of score change records. initData attaches the
 * adapter to mDatas and sends two requests: one for the total and one for the first page of
 * records. Pull-to-refresh resets page to 1, while load-more asks for whatever page the last
 * response set. Each record response appends to mDatas, clearing it first on page 1, then advances
 * page. The adapter keeps a reference to mDatas, so calling notifyDataSetChanged is enough to show
 * the changes.
 */
package com.dratavia.module_common_business.function.rewardspoints

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.BenefitDynamicEntity
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import kotlinx.android.synthetic.main.common_activity_grows_points_detail.*

/**
 * 成长值及积分 详情 界面
 */
class GrowthPointsDetailActivity : BaseDrataviaActivity() {

    var mDynamicAdapter: GrowthDynamicAdapter? = null
    var mDatas = ArrayList<BenefitDynamicEntity.SingleDynamicEntity>()

    /**
     * 积分成长记录页数
     */
    var page = 1

    /**
     * 积分成长记录limit
     */
    var limit = 10


    override fun getLayoutId(): Int = R.layout.common_activity_grows_points_detail

    override fun initView() {
        setTitleText("积分明细")
        setTitleBarColor(R.color.color_white)

        // Page goes back to 1 before the fetch, so the response handler sees page 1 and drops the
        // old rows.
        _listView.setOnRefreshListener {
            it.finishRefresh(1000)
            page = 1
            getPointsDetail()
        }

        // No increment happens here, because the previous response already moved page to the next
        // one.
        _listView.setOnLoadMoreListener {
            it.finishLoadMore(1000)
            getPointsDetail()
        }


    }

    override fun initData() {
        mDynamicAdapter = GrowthDynamicAdapter(this, mDatas, R.layout.common_item_single_dynamic)
        // The adapter shares this same mDatas list, so later changes to it appear once
        // notifyDataSetChanged is called.
        _listView.setAdapter(mDynamicAdapter!!)

        getMyScore()
        getPointsDetail()
    }

    /**
     * 获取 我的积分
     */
    private fun getMyScore() {
        val service = GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        val params = RequestParamsBuilder().build() as HashMap<String, Any>
        val request = service.getMyScore(params)

        startRequest(request, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsScoreEntity>>(this) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsScoreEntity>?) {

                // If the response or its data is missing, the text becomes "null", because
                // toString on a null value returns that string.
                txt_score.text = response?.data?.totalScore.toString()
            }
        })

    }


    /**
     * 获取积分明细记录
     */
    private fun getPointsDetail() {
        val service = GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        // The page number is captured for the callback. A refresh that resets page while this
        // request is still running does not change which branch the handler takes.
        val reqPage = page
        val params = RequestParamsBuilder()
                .putInt("p", reqPage)
                .putInt("c", limit)
                .build() as MutableMap<String, Any>?

        val request = service.getScoreRecordList(params)

        startRequest(request, object : CommSubscriber<BaseResponse<BenefitDynamicEntity>>(this,"") {
            override fun onResponse(response: BaseResponse<BenefitDynamicEntity>) {
                // Only a first-page response clears the list and toggles the empty view. Later
                // pages only append.
                if (reqPage == 1) {
                    mDatas.clear()
                    _listView.controlContentEmpty(response.data?.list.isNullOrEmpty())
                }
                // Page advances even when the list comes back empty. For example, after the
                // response for page 3, the next load-more requests page 4.
                page = reqPage + 1
                response.data?.list?.let {
                    mDatas.addAll(it)
                }

                mDynamicAdapter?.notifyDataSetChanged()

            }
        })
    }


}
