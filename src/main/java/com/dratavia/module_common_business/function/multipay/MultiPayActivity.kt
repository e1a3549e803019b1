/*
 * Shows a checkout screen for one order: it reads the order number from the launching intent,
 * loads that order's amount and the list of payment channels, and lets the user tick one channel
 * in a list. When the user confirms, it sends the order number and the chosen channel type to the
 * server. For ALI_PAY, the payment string that comes back is handed to PayImpl, which was created
 * with this activity as its IPayView. The activity passes its mDatas list to ChannelAdapter and
 * reads the ticked entry through the adapter's chosenIndex. initData must run before a confirm
 * click, because it sets up mAdapter and pay.
 */
package com.dratavia.module_common_business.function.multipay

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.PayInfoEntity
import com.dratavia.module_common_business.data.PayInfoEntity.OrderResultEntity
import com.dratavia.module_common_business.data.PayInfoEntity.PayChannelEntity
import com.dratavia.module_common_business.pay.IPayView
import com.dratavia.module_common_business.pay.PayImpl
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

/**
 * @Description: 多模式支付页
 */
class MultiPayActivity : BaseDrataviaActivity(), IPayView {

    var orderNo: String? = null
    var pay: PayImpl? = null

    var mAdapter: ChannelAdapter? = null
    /**
     * Filled by loadChannel and given to ChannelAdapter; makeOrder reads the selected channel from
     * it by chosenIndex.
     */
    var mDatas: ArrayList<PayChannelEntity> = ArrayList()

    var mHandler = Handler()
    var testDiff = 1800 * 1000 // 半小时

    override fun initView() {
        setTitleText("收银台")

        findViewById<TextView>(R.id.txt_confirm).setOnClickListener {
            // 发起下单
            makeOrder()
        }
    }

    private fun makeOrder() {
        // -1 means no row has been tapped yet, so no request is sent.
        if (mAdapter?.chosenIndex == -1) {
            ToastUtils.showShort("请选择支付方式")
            return
        }

        // The channel type goes into the request and also picks how the response is handled.
        val type = mDatas[mAdapter?.chosenIndex ?: 0].channelType
        val flowable = GTNetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .payOrder(
                        RequestParamsBuilder()
                                .putString("orderNo", orderNo)
                                .putString("channelType", type)
                                .buildRequestBody()
                )
        // The handler branches on the type captured before the request; for ALI_PAY the server's
        // aliPayResult string goes to callAliPay.
        startRequest(flowable, object : CommSubscriber<BaseResponse<OrderResultEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<OrderResultEntity>) {
                when (type) {
                    "ALI_PAY" -> callAliPay(response.data.aliPayResult)
                    "WX_PAY" -> {
                    }
                }
            }
        })
    }

    override fun initData() {
        // orderNo may be null here, in which case loadOrderDetail sends no request.
        orderNo = intentDelegate?.getStringExtra("orderNo")

        mAdapter = ChannelAdapter(this, mDatas, R.layout.common_item_pay_channel)
        // PayImpl gets this activity both as context and as its IPayView.
        pay = PayImpl(this, this)

        findViewById<RecyclerView>(R.id.rl_channel).apply {
            adapter = mAdapter
        }

        // 拉取详情、支付方式列表
        loadOrderDetail()
        // Both requests start one after the other without waiting, fill separate views and may
        // finish in either order.
        loadChannel()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_multi_pay
    }

    // 查询待支付
    private fun loadOrderDetail() {
        // Without an order number the amount text keeps the value from the layout.
        if (orderNo == null) return

        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getPayInfo(
                        RequestParamsBuilder()
                                .putString("orderNo", orderNo).build() as MutableMap<String, Any>?
                )
        startRequest(flowable, object : CommSubscriber<BaseResponse<PayInfoEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<PayInfoEntity>) {
                if (response.data == null) return
                val detailEntity = response.data
                // The amount is the yuan sign followed by total as returned, so a total of 12.5
                // shows "￥12.5".
                findViewById<TextView>(R.id.txt_amount).text = "￥" + detailEntity.total
                doCount()
            }
        })
    }

    private fun doCount() {
    }

    // 查询支付渠道列表
    private fun loadChannel() {
        val flowable = GTNetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .getPayChannel(
                        RequestParamsBuilder()
                                .putString("terminalId", "130")
                                .build() as MutableMap<String, Any>?
                )
        startRequest(flowable, object : CommSubscriber<BaseResponse<List<PayChannelEntity>>>(this, "") {
            override fun onResponse(response: BaseResponse<List<PayChannelEntity>>) {
                // Clearing first makes a repeated load replace the list instead of appending to
                // it; null data leaves the list empty.
                mDatas.clear()
                response.data?.let { mDatas.addAll(it) }

                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onPaySuccess() {

    }

    override fun onPayFail() {
        ToastUtils.showShort("支付失败")
    }

    internal fun callAliPay(orderInfo: String?) {
        // A null or empty payment string shows an error toast and stops before PayImpl is called.
        if (orderInfo == null || orderInfo.isEmpty()) {
            ToastUtils.showShort("订单信息错误")
            return
        }
        pay?.goToAliPay(orderInfo)
    }

    class ChannelAdapter(context: Context, list: List<PayChannelEntity>, layout: Int) :
            BaseAdapter<PayChannelEntity>(context, list, layout) {

        /**
         * Position of the ticked row, -1 until the user taps one.
         */
        var chosenIndex = -1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            // Every row is set to either ticked or unticked, because recycled item views keep the
            // image from their last bind.
            if (position == chosenIndex) {
                holder.itemView.findViewById<ImageView>(R.id.img_choose)
                        .setImageResource(R.drawable.icon_option_chosen)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.img_choose)
                        .setImageResource(R.drawable.icon_option_unchosen)
            }

            holder.itemView.findViewById<TextView>(R.id.txt_channel_name).text = data.channelName

            // Only WX_PAY and ALI_PAY set an icon; other types leave the image view as it is.
            when (data.channelType) {
                "WX_PAY" -> holder.itemView.findViewById<ImageView>(R.id.img_icon)
                        .setImageResource(R.drawable.icon_wechat_pay)
                "ALI_PAY" -> holder.itemView.findViewById<ImageView>(R.id.img_icon)
                        .setImageResource(R.drawable.icon_alipay)
            }

            holder.itemView.setOnClickListener {
                // Tapping the row that is already chosen does nothing. For example, with 0 chosen,
                // tapping 2 sets chosenIndex to 2 and rebinds all rows, so row 0 switches to
                // unticked.
                if (chosenIndex != position) {
                    chosenIndex = position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
