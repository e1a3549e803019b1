/*
 * Fetches the user's feedback history once and shows it in a list, with an empty-state panel when
 * there is nothing to show. initData builds the adapter over the shared list field, attaches it to
 * rl_reply and only then sends the request. The response handler appends the returned entries to
 * that list, notifies the adapter and toggles the empty layout. There is no paging or refresh.
 */
package com.dratavia.module_common_business

import android.view.View

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.FeedHistoryEntity
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_common_business.view.FeedHistoryBackAdapter
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import kotlinx.android.synthetic.main.common_activity_feed_history.*

class FeedHistoryActivity : BaseDrataviaActivity() {
    lateinit var adapter: FeedHistoryBackAdapter
    // Passed to the adapter in initData and filled in place by the response handler, so the
    // adapter has to be notified after each change.
    var list: ArrayList<FeedHistoryEntity> = arrayListOf()
    override fun getLayoutId(): Int = R.layout.common_activity_feed_history    //layout xml

    override fun initView() {
        setTitleText("我的记录")
    }

    override fun initData() {
        // Must run before getReplyList, because onResponse calls adapter.notifyDataSetChanged and
        // an uninitialised lateinit adapter would throw.
        adapter = FeedHistoryBackAdapter(this@FeedHistoryActivity, list, R.layout.common_item_reply)
        rl_reply.adapter = adapter
        getReplyList()
    }

    private fun displayEmpty(isEmpty: Boolean, noneStr: String) {
        if (isEmpty) {
            layout_empty.visibility = View.VISIBLE
        } else {
            layout_empty.visibility = View.GONE
        }
        // The message text is set in both branches, even when the empty layout is hidden.
        txt_none.text = noneStr
    }

    private fun getReplyList() {
        val request = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
        // The request is sent with parameters from a builder that has nothing added to it.
        val request2 = request.getAdviceList(RequestParamsBuilder().build() as MutableMap<String, Any>?)
        startRequest(request2, object : CommSubscriber<BaseResponse<List<FeedHistoryEntity>>>(this@FeedHistoryActivity) {
            override fun onResponse(response: BaseResponse<List<FeedHistoryEntity>>) {
                val temp = response.data
                if (temp != null) {
                    // A null data field leaves the list unchanged, but the adapter is still
                    // notified and the empty state is still updated.
                    list.addAll(temp)
                }
                adapter.notifyDataSetChanged()
                // Emptiness is judged from this response's data (temp), not from the accumulated
                // list.
                displayEmpty(NotNullUtils.isListNull(temp), "暂无记录")
            }

        })
    }
}
