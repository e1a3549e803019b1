/*
 * Detail screen for one AI voice-alert record, identified by the "id" intent extra. initData
 * stores the id and calls loadLatestData. That call fetches the record, fills the alert and title
 * texts, caches propertyPhone and sets which actions are visible from providerHelp and isKnown.
 * For handled alerts it then chains loadRecord to list the handling history. The contact button
 * opens a phone action sheet with the cached phone, and the cancel button reports acknowledgement
 * to the server. Both actions end by calling loadLatestData again, so the screen follows the
 * server's updated state.
 */
package com.dratavia.module_safeguard.familty

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.DealRecordEntity
import com.dratavia.module_safeguard.data.GuardDetailEntity
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.view.MarqueeTextView
import com.noober.background.drawable.DrawableCreator

@Route(path = "/safeguard/AIGuardDetail")
class GuardAiDetailActivity : BaseDrataviaActivity() {
    /**
     * Set from the intent in initData and sent with every request, as "id" in most calls and as
     * "callRecordId" in loadRecord; it is null until initData runs.
     */
    var id: String? = null
    /**
     * Filled only by a successful loadLatestData response, so a tap on txt_contract before the
     * first load passes a null phone into the sheet parameters.
     */
    var propertyPhone: String? = null
    override fun getLayoutId() = R.layout.safeguard_activity_ai_guard_detail

    override fun initView() {
        findViewById<MarqueeTextView>(R.id._title).text = "语音应急安全"
        findViewById<FrameLayout>(R.id._back).setOnClickListener { finish() }
        findViewById<FrameLayout>(R.id._close).visibility = View.GONE
        findViewById<FrameLayout>(R.id._close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.txt_contract).setOnClickListener {
            // The phone is read when the button is tapped, not when the listener is set, so it
            // reflects the most recently loaded detail.
            val params = jsonObject("propertyPhone" to propertyPhone)
            val callBack = CallbackManager.build(object : CallbackManager.Callback {
                override fun onSuccess(result: Any?) {
                    // Runs only when the action sheet invokes onSuccess; it reports the contact
                    // for this id and then reloads the detail.
                    val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).contactAIProperty(RequestParamsBuilder()
                            .putString("id", id)
                            .build() as MutableMap<String, Any>?)
                    startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this@GuardAiDetailActivity) {
                        override fun onResponse(response: BaseResponse<Any>) {
                            loadLatestData()
                        }
                    })
                }
            })
            PhoneActionSheetDialog().initialize(params, callBack).show(supportFragmentManager, null)
        }
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
            // Reports acknowledgement for this id; the reload that follows lets the server's new
            // providerHelp and isKnown values decide which actions stay visible.
            val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).clickAiKnown(RequestParamsBuilder()
                    .putString("id", id)
                    .build() as MutableMap<String, Any>?)
            startRequest(request, object : CommSubscriber<BaseResponse<Any>>(this@GuardAiDetailActivity) {
                override fun onResponse(response: BaseResponse<Any>) {
                    loadLatestData()
                }
            })
        }
    }

    override fun initData() {
        id = intentDelegate?.getStringExtra("id")
        loadLatestData()

    }

    /**
     * Each call builds a fresh request and overwrites every bound view from the response, so it
     * serves both the first load and every refresh after an action.
     */
    fun loadLatestData() {
        val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).selectAIDetailById(RequestParamsBuilder()
                .putString("id", id)
                .build() as MutableMap<String, Any>?)
        startRequest(request, object : CommSubscriber<BaseResponse<GuardDetailEntity>>(this@GuardAiDetailActivity) {
            override fun onResponse(response: BaseResponse<GuardDetailEntity>) {
                // Inside apply, alert, title, providerHelp and isKnown resolve to the entity's
                // fields while findViewById still resolves to the activity; propertyPhone needs
                // explicit receivers because both objects declare one.
                response.data.apply {
                    findViewById<TextView>(R.id.txt_warning_content).text = alert
                    findViewById<TextView>(R.id.tips_title).text = title
                    this@GuardAiDetailActivity.propertyPhone = this.propertyPhone
                    // Any value other than "1", including null, falls into the pending branch,
                    // which shows both the contact and cancel actions.
                    if ("1" == providerHelp) {
                        DrawableCreator.Builder().setCornersRadius(DisplayUtil.dip2px(mContext, 14f).toFloat()).setSolidColor(Color.parseColor("#FFEBEBEB")).build()
                        findViewById<TextView>(R.id.txt_status).text = "已处理"
                        // Handled and acknowledged hides all three views; handled but not
                        // acknowledged keeps the contact action and tip visible while hiding
                        // cancel.
                        if ("1" == isKnown) {
                            findViewById<TextView>(R.id.txt_contract).visibility = View.GONE
                            findViewById<TextView>(R.id.txt_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.txt_tips).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.txt_contract).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txt_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.txt_tips).visibility = View.VISIBLE
                        }
                        // History is requested only for handled alerts; the pending branch hides
                        // ll_record instead, so a history shown earlier disappears if a reload
                        // reports the alert as pending.
                        loadRecord()
                    } else {
                        DrawableCreator.Builder().setCornersRadius(DisplayUtil.dip2px(mContext, 14f).toFloat()).setSolidColor(Color.parseColor("#FFF7B500")).build()
                        findViewById<TextView>(R.id.txt_status).text = "待处理"
                        findViewById<TextView>(R.id.txt_contract).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_cancel).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_tips).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_record).visibility = View.GONE
                    }
                }
            }
        })

    }

    private fun loadRecord() {
        // Unlike the other calls, this one sends a request body rather than a parameter map, with
        // fixed "p" 1 and "c" 100 values next to the record id.
        val request = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java).selectAiDealRecord(RequestParamsBuilder()
                .putString("callRecordId", id)
                .putInt("p", 1)
                .putInt("c", 100)
                .buildRequestBody())
        startRequest(request, object : CommSubscriber<BaseResponse<DealRecordEntity>>(this@GuardAiDetailActivity) {
            override fun onResponse(response: BaseResponse<DealRecordEntity>) {
                response.data.apply {
                    val list = list
                    // A null or empty list hides the whole history section rather than showing an
                    // empty list.
                    if (list.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_record).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_record).visibility = View.VISIBLE
                        // A new adapter replaces any earlier one on each load, so repeated reloads
                        // show the latest list instead of adding to the old one.
                        val adapter = SingleRecordAdapter(this@GuardAiDetailActivity, list, R.layout.safeguard_item_guard_detail)
                        findViewById<RecyclerView>(R.id.rl_guard_history).adapter = adapter
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Binds one row per record, showing content and gmtCreate as received with no formatting of
     * the time text.
     */
    class SingleRecordAdapter(context: Context, list: List<DealRecordEntity.SingleDealRecordEntity>, layoutId: Int) : BaseAdapter<DealRecordEntity.SingleDealRecordEntity>(context, list, layoutId) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.findViewById<TextView>(R.id.txt_content).text = data.content
            holder.itemView.findViewById<TextView>(R.id.txt_time).text = data.gmtCreate
        }

    }


}
