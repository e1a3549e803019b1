/*
 * Binds reward item rows showing an image, a name, a level line and a score line. A click on a row
 * opens the item's outer URL on the inner link route through NavRouter, with url and title sent as
 * one JSON string under EXTRA_PARAMS. The adapter's type selects how the level and score texts are
 * filled: a validity period and a use label for type 1, or a score price and a minimum level on a
 * rounded badge for type 2.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.platform.router.NavRouter
import com.noober.background.drawable.DrawableCreator

/**
 * type is expected to be TYPE_MYEXCHANGE or TYPE_EXCHANGETOTAL; any other value leaves the level
 * and score views with whatever a recycled holder last showed.
 */
class SinglePointAdapter(context: Context, list: List<RewardsTotalEntity.RewardsSinglePointsEntity>, layout: Int, var type: Int) : BaseAdapter<RewardsTotalEntity.RewardsSinglePointsEntity>(context, list, layout) {
    companion object {
        val TYPE_MYEXCHANGE = 1
        val TYPE_EXCHANGETOTAL = 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgExchange = getViewById(holder, R.id.img_exchange) as ImageView
        val txtExchangeName = getViewById(holder, R.id.txt_exchange_name) as TextView
        val txtExchangeLevel = getViewById(holder, R.id.txt_exchange_level) as TextView
        val txtExchangeScore = getViewById(holder, R.id.txt_exchange_score) as TextView
        RequestOptions().apply {
            imgExchange.loadNetUrl(mContext, data.imgUrl, this)
        }
        txtExchangeName.text = data.itemName

        // A new rounded drawable (20 dp corners) is built on every bind, though only the type 2
        // branch uses it.
        val drawableSingle = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtil.dip2px(mContext, 20f).toFloat())
                .setSolidColor(Color.parseColor("#11FF5B60"))
                .build()

        holder.itemView.setOnClickListener {
            var url = data.outerUrl.toString()
            // The map is serialized to JSON, so the receiving route gets both values in one string
            // extra.
            var params = hashMapOf<String, String>()
            params["url"] = url
            params["title"] = "兑换详情"
            NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(mContext, "/gt/link/inner")
        }

        when (type) {
            TYPE_MYEXCHANGE -> {

                txtExchangeScore.text = "去使用"
                // Background, text color and padding are reset explicitly so a recycled view keeps
                // no badge styling from the other branch.
                txtExchangeLevel.background = null
                txtExchangeLevel.setTextColor(ContextCompat.getColor(mContext, R.color.color_normal_font))
                txtExchangeLevel.text = "有效期：${data.invalidTime}"
                txtExchangeLevel.setPadding(0, 0, 0, 0)
            }
            TYPE_EXCHANGETOTAL -> {
                // setPadding receives the 4 dp value for left and right and the 2 dp value for top
                // and bottom.
                val paddingHorizon = DisplayUtil.dip2px(mContext, 2f)
                val paddingPerpen = DisplayUtil.dip2px(mContext, 4f)
                txtExchangeScore.text = "${data.itemScore}积分兑换"
                txtExchangeLevel.text = "等级大于lv${data.needLevelRanking}"
                txtExchangeLevel.background = drawableSingle
                txtExchangeLevel.setTextColor(Color.parseColor("#FF5B60"))
                txtExchangeLevel.setPadding(paddingPerpen, paddingHorizon, paddingPerpen, paddingHorizon)
            }
        }

    }
}
