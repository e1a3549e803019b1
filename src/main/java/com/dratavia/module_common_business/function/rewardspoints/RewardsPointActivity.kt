/*
 * Rewards centre screen. It shows the user's total points and a paged list of exchange records,
 * and has three entries that open other screens: the exchange history, the points detail screen
 * and a rules page opened through an inner-link route. The list pages exactly as the detail screen
 * does: page 1 clears mDatas and toggles the empty view, each response appends and sets page to
 * the requested page plus one, and the adapter reads the shared mDatas after notifyDataSetChanged.
 */
package com.dratavia.module_common_business.function.rewardspoints

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.MyExchangeActivity
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.SinglePointAdapter
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import kotlinx.android.synthetic.main.common_activity_rewards_point.*

/**
 * 成长值及积分 积分 界面
 */
@Route(path = "/common/rewards/center")
class RewardsPointActivity : BaseDrataviaActivity() {

    var mAdapter: SinglePointAdapter? = null
    var mDatas: ArrayList<RewardsTotalEntity.RewardsSinglePointsEntity> = ArrayList()

    // This is the next page to request. It starts at 1, is reset to 1 on refresh and is advanced
    // only by a response.
    var page = 1
    var LIMIT = 10

    override fun getLayoutId(): Int = R.layout.common_activity_rewards_point

    override fun initView() {
        setTitleBarColor(R.color.color_white)
        setTitleText("积分中心")

        // This entry opens the exchange history screen.
        ll_my_exchange.setOnClickListener {
            NavRouter.getInstance().toActivity(this, MyExchangeActivity::class.java).setUp()
        }

        // This entry opens GrowthPointsDetailActivity, which lists the score records.
        ll_points_detail.setOnClickListener {
            NavRouter.getInstance().toActivity(this, GrowthPointsDetailActivity::class.java).setUp()
        }

        ll_rule.setOnClickListener {
            val ruleUrl = "https://h5.example/scoreRules"
            // The URL and title are put into one map, serialized to JSON with Gson and passed as
            // the EXTRA_PARAMS string to the inner-link route.
            val params = HashMap<String, Any>()
            params["url"] = ruleUrl
            params["title"] = "积分规则"
            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(this, "/gt/link/inner")
        }
    }

    override fun initData() {

        // Besides the layout, the adapter receives the TYPE_EXCHANGETOTAL constant, and it shares
        // mDatas by reference.
        mAdapter = SinglePointAdapter(this, mDatas, R.layout.common_item_rewards_points, SinglePointAdapter.TYPE_EXCHANGETOTAL)
        rl_points.setAdapter(mAdapter!!)

        // The total points request and the first page request are sent together. Each updates its
        // own view when its response arrives.
        getMyScore()

        getExchange()

        // Refresh and load-more are enabled explicitly before their listeners are attached.
        rl_points.setEnableRefresh(true)

        rl_points.setEnableLoadMore(true)

        rl_points.setOnRefreshListener {
            it.finishRefresh(1000)

            // Page goes back to 1 so that the response clears the old records and re-checks the
            // empty state.
            page = 1
            getExchange()
        }
        rl_points.setOnLoadMoreListener {
            // Load-more fetches the page set by the last response, so it does not increment page
            // itself.
            it.finishLoadMore(1000)
            getExchange()
        }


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

                // A missing response or missing data shows the text "null", because toString is
                // called on a nullable value.
                txt_my_points.text = response?.data?.totalScore.toString()
            }
        })

    }


    /**
     * 获取积分兑换记录 (兑换总记录)
     */
    private fun getExchange() {
        val service = GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        // The captured request page decides whether the response replaces or extends the list,
        // whatever page holds by the time the response arrives.
        val reqPage = page
        val params = RequestParamsBuilder()
                .putInt("p", reqPage)
                .putInt("c", LIMIT)
                .build() as HashMap<String, Any>
        val request = service.getLatestExchange(params)

        startRequest(request, object : CommSubscriber<BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>>(this) {
            override fun onResponse(response: BaseResponse<RewardsTotalEntity.RewardsTotalPointsEntity>) {
                if (reqPage == 1) {
                    mDatas.clear()
                    rl_points.controlContentEmpty(response.data?.list.isNullOrEmpty())
                }
                // With a page size of 10, the response to page 2 sets page to 3 for the next
                // load-more, even if it returned fewer than 10 records.
                page = reqPage + 1
                response.data?.list?.let {
                    mDatas.addAll(it)
                }
                mAdapter?.notifyDataSetChanged()


            }
        })
    }


}
