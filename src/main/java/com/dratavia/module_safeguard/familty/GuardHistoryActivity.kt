/*
 * Shows a paged list of family camera monitor messages from the safeguard API, appending each page
 * into mDatas, which the adapter reads by reference. initData builds the adapter and loads page 1.
 * Pull-to-refresh resets page to 1 and reloads, while load-more requests whatever page is current.
 * Tapping a row opens the guard detail screen with that record's id. The page counter moves
 * forward only when a reply arrives, so it is the state that links refresh, load-more and the
 * ignore and help actions, which also restart from page 1.
 */
package com.dratavia.module_safeguard.familty

import android.support.v7.widget.LinearLayoutManager
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.commondata.MessageEntireEntity
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import kotlinx.android.synthetic.main.safeguard_activity_guard_history.*

class GuardHistoryActivity : BaseDrataviaActivity() {

    // Built in initData over the same mDatas list, so calling notifyDataSetChanged after changing
    // mDatas is enough to redraw the rows.
    lateinit var mAdapter: MessageAdapter

    // The next page number to request; it starts at 1 and becomes reqPage + 1 only after a
    // successful reply.
    var page = 1

    val LIMIT = 10


    // Backing list shared with mAdapter; it is cleared only when a page-1 reply arrives and is
    // otherwise appended to.
    var mDatas: MutableList<MessageEntireEntity.MessageEntity> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_guard_history
    }

    override fun initData() {

        // The adapter must exist before getMessage runs, because the reply callback calls
        // notifyDataSetChanged on it.
        mAdapter = MessageAdapter(this, mDatas, R.layout.safeguard_item_msg)
        rl_guard_history.setLayoutManager(LinearLayoutManager(this))
        rl_guard_history.setAdapter(mAdapter)


        getMessage()

        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
                val data = mDatas.get(position)
                when (data.providerHelp) {
                    1 -> {
                    }
                    2 -> {
                    }
                    else -> {

                    }
                }
                // Navigation happens for every providerHelp value, passing the tapped record's id
                // as "id".
                NavRouter.getInstance()
                        .withString("id", data.id)
                        .toUri(this@GuardHistoryActivity, "/safeguard/guardDetail")

            }

            override fun onLongClick(id: Int, position: Int) {
            }
        })
    }

    // Posts the record id to guardIgnore; on success it shows a toast and reloads from page 1 so
    // the list matches the server.
    private fun ignore(iocEventRecordId: Int) {
        val params = RequestParamsBuilder()
                .putInt("iocEventRecordId", iocEventRecordId)
                .build() as MutableMap<String, Any>?
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).guardIgnore(params)
        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                ToastManager.getInstance(this@GuardHistoryActivity).showToast("操作成功")
                page = 1
                getMessage()
            }
        })
    }

    // Same request shape as ignore but sent to provideHelp; on success it also reloads from page
    // 1.
    private fun provideHelp(iocEventRecordId: Int) {
        val params = RequestParamsBuilder()
                .putInt("iocEventRecordId", iocEventRecordId)
                .build() as MutableMap<String, Any>?
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).provideHelp(params)
        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                ToastManager.getInstance(this@GuardHistoryActivity).showToast("操作成功")
                page = 1
                getMessage()
            }
        })
    }

    private fun getMessage() {
        // Captures page when the request is sent, so the reply is handled as that page even if
        // page changes in the meantime; for example, a request for page 3 sets page to 4 when it
        // returns.
        val reqPage = page
        val params = RequestParamsBuilder()
                .putInt("page", reqPage)
                .putInt("pageSize", LIMIT)
                .putString("typeCode", "family_camera_monitor")
                .buildRequestBody()

        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .queryMessage(params)
        startRequest(flowable, object : CommSubscriber<BaseResponse<MessageEntireEntity>>(this) {
            override fun onResponse(response: BaseResponse<MessageEntireEntity>) {
                // A page-1 reply replaces the list and switches the empty view on when recordList
                // is null or empty; later pages only append.
                if (reqPage == 1) {
                    mDatas.clear()
                    rl_guard_history.controlContentEmpty(NotNullUtils.isListNull(response.data?.recordList))
                }
                page = reqPage + 1
                response.data?.recordList?.let { mDatas.addAll(it) }
                mAdapter.notifyDataSetChanged()

            }
        })
    }

    override fun initView() {
        _title.text = "守护历史"
        rl_guard_history.setEmptyTips("暂无历史数据")
        _back.setOnClickListener {
            finish()
        }
        _close.setOnClickListener {
            finish()
        }
        rl_guard_history.setOnRefreshListener {
            // The refresh indicator is closed after 500 ms without waiting for the request's
            // reply.
            it.finishRefresh(500)
            page = 1
            getMessage()
        }
        rl_guard_history.setOnLoadMoreListener {
            it.finishLoadMore(500)
            // Load-more leaves page unchanged and asks for the page that the last reply set.
            getMessage()
        }

    }

}
