/*
 * Shows the detail screen for one guard record. initData reads the record id from the intent, and
 * loadLatestData fetches the detail, then sets the alert text, header image, status badge and
 * which action views show. The fields id and propertyPhone are shared state: id keys every
 * request, and propertyPhone is filled only by the detail response, so the contact dialog opened
 * before that gets null. For a handled record loadRecord fills the history list through
 * SingleRecordAdapter. Tapping txt_cancel reports the click and then reloads the detail.
 */
package com.dratavia.module_safeguard.familty

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.DealRecordEntity
import com.dratavia.module_safeguard.data.GuardDetailEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.view.MarqueeTextView
import com.noober.background.drawable.DrawableCreator

@Route(path = "/safeguard/guardDetail")
class GuardDetailActivity : BaseDrataviaActivity() {

    /**
     * Set once in initData. It is sent as "id" for the detail, contact and known calls, and as
     * "leaveRecordId" for the record query.
     */
    var id: String? = null//安保管理ID
    /**
     * Copied from each detail response and null until the first one arrives.
     */
    var propertyPhone: String? = null//电话

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_guard_detail
    }

    override fun initView() {
        findViewById<MarqueeTextView>(R.id._title).text = "守护历史"
        findViewById<FrameLayout>(R.id._back).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id._close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txt_contract).setOnClickListener {
            // Opens the phone sheet with the current propertyPhone wrapped in a JSON object, and
            // also reports the contact to the server, whose response is ignored.
            PhoneActionSheetDialog().initialize(jsonObject("propertyPhone" to propertyPhone), -1).show(supportFragmentManager, null)
            val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).contactProperty(RequestParamsBuilder().putString("id", id).build() as MutableMap<String, Any>?)
            startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                }

            })
        }
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            // Marks the record as known. On success the detail reloads, so if isKnown now comes
            // back "1", the buttons and tip hide.
            val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).clickKnown(RequestParamsBuilder().putString("id", id).build() as MutableMap<String, Any>?)
            startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                    loadLatestData()
                }
            })

        }
    }

    override fun initData() {
        // If intentDelegate is null, id stays null for every later request.
        id = intentDelegate?.getStringExtra("id")
        loadLatestData()
    }

    /**
     * Runs on start and after each successful known click. Each run overwrites the views from the
     * newest response.
     */
    fun loadLatestData() {
        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).selectDetailById(RequestParamsBuilder().putString("id", id).build() as MutableMap<String, Any>?)
        startRequest(flowable, object : CommSubscriber<BaseResponse<GuardDetailEntity>>(this) {
            override fun onResponse(response: BaseResponse<GuardDetailEntity>) {
                val data = response.data
                findViewById<TextView>(R.id.txt_content).text = response.data.alert
                findViewById<ImageView>(R.id.img_header).loadRoundImage(this@GuardDetailActivity, response.data.imgUrl, 8)
                propertyPhone = data.propertyPhone
                // Only the exact string "1" counts as handled. Any other value, including null,
                // takes the pending branch. A handled record gets a grey rounded badge with dark
                // text.
                if ("1" == data.providerHelp) {
                    val drawabl = DrawableCreator.Builder().setCornersRadius(
                            DisplayUtil.dip2px(mContext, 14f).toFloat()
                    ).setSolidColor(Color.parseColor("#FFEBEBEB")).build()
                    findViewById<TextView>(R.id.txt_status).background = drawabl
                    findViewById<TextView>(R.id.txt_status).text = "已处理"
                    findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#FF333333"))
                    // isKnown "1" hides all three action views. Otherwise contact and tip show,
                    // but txt_cancel is not touched, so it keeps the visibility set by the layout
                    // or an earlier load.
                    if ("1" == data.isKnown) {
                        findViewById<TextView>(R.id.txt_contract).visibility = View.GONE
                        findViewById<TextView>(R.id.txt_cancel).visibility = View.GONE
                        findViewById<TextView>(R.id.txt_tips).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.txt_contract).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_tips).visibility = View.VISIBLE
                    }
                    // Only the handled branch loads the history. The pending branch hides
                    // ll_record instead.
                    loadRecord()
                } else {
                    // Pending gets an orange badge with white text. Contact and cancel show, while
                    // the tip and the history section hide.
                    val drawabl = DrawableCreator.Builder().setCornersRadius(
                            DisplayUtil.dip2px(mContext, 14f).toFloat()
                    ).setSolidColor(Color.parseColor("#FFF7B500")).build()
                    findViewById<TextView>(R.id.txt_status).background = drawabl
                    findViewById<TextView>(R.id.txt_status).text = "待处理"
                    findViewById<TextView>(R.id.txt_status).setTextColor(Color.parseColor("#FFFFFF"))
                    findViewById<TextView>(R.id.txt_contract).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_cancel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_tips).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_record).visibility = View.GONE
                }
            }
        })
    }

    /**
     * 查询安保动态处理过程
     */
    private fun loadRecord() {
        // Unlike the other calls, this one sends the id as a request body under the key
        // leaveRecordId.
        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).selectDealRecord(RequestParamsBuilder().putString("leaveRecordId", id).buildRequestBody())
        startRequest(flowable, object : CommSubscriber<BaseResponse<DealRecordEntity>>(this) {
            override fun onResponse(response: BaseResponse<DealRecordEntity>) {
                var recordList = response.data.recordList
                // A null or empty list hides the section. Otherwise a new adapter replaces the old
                // one on each load.
                if (recordList.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_record).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_record).visibility = View.VISIBLE
                    var recordaAdapter = SingleRecordAdapter(this@GuardDetailActivity, recordList, R.layout.safeguard_item_guard_detail)
                    findViewById<RecyclerView>(R.id.rl_guard_history).adapter = recordaAdapter
                    recordaAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Binds each row by reading its entity from mDatas at the position, then writing content and
     * gmtCreate into txt_content and txt_time of the item layout.
     */
    class SingleRecordAdapter(context: Context, list: List<DealRecordEntity.SingleDealRecordEntity>, layouId: Int) : BaseAdapter<DealRecordEntity.SingleDealRecordEntity>(context, list, layouId) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var entity = mDatas[position]
            holder.itemView.findViewById<TextView>(R.id.txt_content).text = entity.content
            holder.itemView.findViewById<TextView>(R.id.txt_time).text = entity.gmtCreate
        }

    }


}
