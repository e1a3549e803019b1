/*
 * Shows a paged list of intercom records for the stored user's phone number, ten per page.
 * Pull-to-refresh resets page to 1 and load-more requests the current page. In each response, page
 * 1 replaces the list and later pages are appended. page advances only when records come back, so
 * an empty or failed page is asked for again on the next load-more. mDatas is shared with the
 * adapter, so it is changed in place and then followed by notifyDataSetChanged.
 */
package com.leo.kaituozheng.module_safecall

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapterWrapper
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout

@Route(path = "/safeCall/callHistory")
class CallHistoryActivity : BaseDrataviaActivity() {
    lateinit var mBaseAdapterWrapper: BaseAdapterWrapper
    internal var mUserVo: UserEntity? = null
    internal var mDatas: MutableList<CallHistoryEntity> = mutableListOf()
    /**
     * The next page to request; only onResponse advances it.
     */
    internal var page = 1
    private val LIMIT = 10

    override fun getLayoutId(): Int {
        return R.layout.safecall_activity_history
    }

    override fun initView() {
        setTitleText("对讲记录")
        findViewById<RefreshListView>(R.id.rl_history).apply {
            // finishLoadMore(1000) closes the footer after a fixed delay, whatever the response.
            setOnLoadMoreListener { it.finishLoadMore(1000); getHistory() }
        }
    }

    override fun initData() {
        // This must run before getHistory, which dereferences mUserVo with !!.
        mUserVo = UserInfoManager.getInstance().readUserVo()
        mBaseAdapterWrapper = BaseAdapterWrapper(CallHistoryAdapter(this, mDatas, R.layout.safecall_item_history))
        findViewById<RefreshListView>(R.id.rl_history).apply {
            setAdapter(mBaseAdapterWrapper)
        }
        getHistory()
    }

    override fun enableRefresh(): Boolean {
        return true
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        super.onRefresh(refreshlayout)
        page = 1
        getHistory()
    }

    private fun getHistory() {
        val api = GTNetworkManager.getInstance().create(SafeCallApiService::class.java)
        // Fixes the page this request asked for, so the response handler decides between replace
        // and append by that value, not by page at reply time.
        val reqPage = page
        val request = RequestParamsBuilder()
                .putString("mobile", mUserVo!!.userPhone)
                .putInt("pageNum", reqPage)
                .putInt("pageSize", LIMIT)
                .build()
        startRequest(api.getTalbackHistory(request as MutableMap<String, Any>?),
                object : CommSubscriber<BaseResponse<CallHistoryTotalEntity>>(this@CallHistoryActivity) {
                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        // After an error, the empty view shows only if nothing has loaded yet;
                        // rows already shown stay.
                        findViewById<RefreshListView>(R.id.rl_history).controlContentEmpty(mDatas.isEmpty())
                    }

                    override fun onResponse(response: BaseResponse<CallHistoryTotalEntity>) {
                        if (reqPage == 1) {
                            mDatas.clear()
                            mBaseAdapterWrapper.notifyDataSetChanged()
                            findViewById<RefreshListView>(R.id.rl_history).controlContentEmpty(
                                    response.data.totalCount == 0)
                        }
                        if (NotNullUtils.isListNotNull(response.data.recordList)) {
                            mDatas.addAll(response.data.recordList)
                            // For example, reqPage 2 with records sets page to 3, while an empty
                            // recordList leaves page at 2.
                            page = reqPage + 1
                            mBaseAdapterWrapper.notifyDataSetChanged()
                        }
                    }
                })
    }
}
