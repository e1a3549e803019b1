/*
 * Shows a paged, pull-to-refresh list of reward tasks for one activity type and renders each task
 * as a row with a status badge. The type comes from the fragment arguments and is read in
 * initData, which also attaches SingleTaskAdapter over mDatas. initView wires refresh and
 * load-more to gettask, and onFirstView fires the first request. gettask sends the page number p,
 * the page size c and the type. Each response fills mDatas, advances p and notifies the adapter,
 * which reads the same list when binding rows.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.ApplicationStoreApiService
import com.dratavia.module_common_business.data.rewards.RewardsTaskEntity
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.FormatUtils
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseLibFragment
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class RewardsTaskTypeFragment : BaseLibFragment() {
    /**
     * Page number sent on the next request. It starts at 1, goes up by one after every response
     * and is set back to 1 by refresh.
     */
    var p = 1
    /**
     * Page size sent as "c" with every request.
     */
    var c = 10
    var mAdapter: SingleTaskAdapter? = null
    /**
     * List the adapter is built on in initData. gettask changes this list and then calls
     * notifyDataSetChanged so the rows match it.
     */
    var mDatas = arrayListOf<RewardsTaskEntity.SingleTaskDataEntity>()
    var type: String? = null
    companion object {
        val TYPE = "type"
        /**
         * Stores the type under TYPE. initData reads it back, and gettask sends it as
         * activityType, so the type must be read before the first request.
         */
        fun newInstance(type: String?): RewardsTaskTypeFragment {
            val args = Bundle()
            args.putString(TYPE, type)
            val fragmentActionbar = RewardsTaskTypeFragment()
            fragmentActionbar.arguments = args
            return fragmentActionbar
        }
    }

    override fun onFirstView() {
        gettask()
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setEmptyTips("暂无相关内容")
    }

    private fun gettask() {
        val getActivityInfoGetListService =
            GTNetworkManager.getInstance().create(ApplicationStoreApiService::class.java)
        val params = RequestParamsBuilder()
            .putInt("p", p)
            .putInt("c", c)
            .putString("activityType", type)
            .build()
        startRequest(
            getActivityInfoGetListService.getActivityInfoGetList(params as HashMap<String, Any>),
            object : CommSubscriber<BaseResponse<RewardsTaskEntity>>(mActivityCtx) {
                override fun onResponse(response: BaseResponse<RewardsTaskEntity>) {
                    // A page of 1 means a first load or a refresh, so old rows are dropped and the
                    // empty state is shown when the list is null or empty. For example, a refresh
                    // after two pages sets p to 1, clears the list, adds up to 10 rows and leaves
                    // p at 2.
                    if (p == 1) {
                        mDatas.clear()
                        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).controlContentEmpty(
                            response.data?.list.isNullOrEmpty()
                        )
                    }
                    // A null data or null list adds nothing here.
                    response.data?.list?.let { mDatas.addAll(it) }

                    // p moves forward even when the page is empty, so a later load-more asks for
                    // the page after it.
                    p++
                    mAdapter?.notifyDataSetChanged()
                }
            })
    }

    override fun initData() {
        type = arguments?.getString(TYPE)
        mAdapter = SingleTaskAdapter(mActivityCtx, mDatas, R.layout.common_item_single_task)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(mAdapter!!)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_refresh_list
    }


    class SingleTaskAdapter(context: Context, list: MutableList<RewardsTaskEntity.SingleTaskDataEntity>, layout: Int) :
        BaseAdapter<RewardsTaskEntity.SingleTaskDataEntity>(context, list, layout) {

        /**
         * Badge status is worked out from the current time, so the same row can show a different
         * status each time it is bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = mDatas[position]
            val txtTitle = getViewById(holder, R.id.txt_title) as TextView
            val txtGrowth = getViewById(holder, R.id.txt_growth) as TextView
            val imgTask = getViewById(holder, R.id.img_task) as ImageView
            val txtTaskStatus = getViewById(holder, R.id.txt_task_status) as TextView
            val txtTaskTime = getViewById(holder, R.id.txt_time) as TextView
            txtTitle.text = model.title
            txtGrowth.text = "可增加" + model.growthValue + "成长值"

            val headUrl = model.imgUrl
            val requestOptions = RequestOptions().placeholder(R.drawable.bg_normal_pic_placeholder)
            imgTask.loadNetUrl(mContext, headUrl, requestOptions)
            // 8dp is converted to pixels for the badge corners. It is set on two corner arguments,
            // and the other two are zero.
            val radius = DisplayUtil.dip2px(mContext, 8f).toFloat()
            val green: Drawable = com.noober.background.drawable.DrawableCreator.Builder()
                .setCornersRadius(radius, 0F, 0F, radius)
                .setSolidColor(Color.parseColor("#00764E"))
                .build()
            val grey: Drawable = com.noober.background.drawable.DrawableCreator.Builder()
                .setCornersRadius(radius, 0F, 0F, radius)
                .setSolidColor(Color.parseColor("#44000000"))
                .build()
            val currentTimes = System.currentTimeMillis()
            // Example: if sign-up runs from 100 to 200 and now is 150, the row shows the second
            // state with the green badge. At 250 it shows the third state with the grey badge. A
            // time exactly equal to a boundary matches none of these branches.
            if (currentTimes < model.signUpBeginTime) {
                txtTaskStatus.text = "未开始"
                txtTaskStatus.background = grey
            } else if (model.signUpBeginTime < currentTimes && model.signUpEndTime > currentTimes) {
                txtTaskStatus.text = "报名中"
                txtTaskStatus.background = green
            } else if (currentTimes > model.signUpEndTime) {
                txtTaskStatus.background = grey
                txtTaskStatus.text = "报名结束"
            }
            // Checked after the sign-up states, so once endTime has passed this label and the grey
            // badge replace whichever sign-up state was set above.
            if (currentTimes > model.endTime) {
                txtTaskStatus.background = grey
                txtTaskStatus.text = "已结束"
            }
            // The time label shows beginTime, not the sign-up times used for the status.
            txtTaskTime.text = FormatUtils.getDateFormatYMDHMS(model.beginTime)
            holder.itemView.setOnClickListener {
                // toString turns a null outerUrl into the text "null" instead of throwing.
                val requestUrl = model.outerUrl.toString()
                val mMapData = HashMap<String, Any?>()
                mMapData["url"] = requestUrl
                mMapData["title"] = "任务详情"
                // The url and title are packed into one JSON string and passed as EXTRA_PARAMS to
                // the "/gt/link/inner" route.
                val jsonData = GsonUtils.toJson(mMapData)
                NavRouter.getInstance()
                    .withString("EXTRA_PARAMS", jsonData)
                    .toUri(mContext, "/gt/link/inner")
            }
        }

    }

    override fun initView(view: View?) {
        // Refresh resets to page 1 so the response replaces the list. finishRefresh(1000) ends the
        // refresh animation after a fixed delay, whether or not the request has finished.
        this.view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setOnRefreshListener(OnRefreshListener {
            p = 1
            gettask()
            it.finishRefresh(1000)
        })
        this.view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setOnLoadMoreListener(OnLoadMoreListener {
            // Load more requests the current p, which is the page after the last one received.
            it.finishLoadMore(1000)
            gettask()
        })
    }

}
