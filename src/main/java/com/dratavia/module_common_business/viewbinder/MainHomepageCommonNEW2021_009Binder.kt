/*
 * Binds one home-page widget: the first recommendation entry fills a large top card, and the
 * remaining entries fill a nested RecyclerView through PlainTextCellAdapter. onCreateViewHolder
 * inflates the widget layout, and onBindViewHolder runs on each bind of a recycled holder, so it
 * re-finds every view and resets listeners, labels and visibility each time. The top card and each
 * nested cell use the same fee and status rules. All taps go through CommonBusinessUtils.goLink
 * and log the same click event tagged "NEW2021-009".
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.loadRoundImage
import com.noober.background.drawable.DrawableCreator

/**
 * Item binder for a SingleWidgetEntity whose recommendationContentResponseDTOList drives both the
 * top card and the nested list.
 */
class MainHomepageCommonNEW2021_009Binder(activity: Activity) :
    BaseItemViewBinder<
            MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity,
            RecyclerViewBaseViewHolder
            >(activity) {

    val fragments = ArrayList<Fragment>()

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_009, parent, false))
    }

    // Every view is reached through findViewById on the recycled itemView, so each branch must
    // overwrite state a previous bind left behind.
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val data = item.recommendationContentResponseDTOList
        val mRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id._cells)

        // Null or empty data empties the list and drops the top card's tap before returning.
        if (data.isNullOrEmpty()) {
            mRecyclerView.adapter = null
            holder.itemView.findViewById<CardView>(R.id.cl_firtst).setOnClickListener(null)
            return
        }

        // The first entry fills the large top card, and the rest of the list starts at index 1.
        var firstItem = data[0]
        var txtFee = holder.itemView.findViewById<TextView>(R.id.txt_fisrt_fee)
        var txtActStatus = holder.itemView.findViewById<TextView>(R.id.txt_first_status)
        holder.itemView.findViewById<ImageView>(R.id.img_first_act).loadNetUrl(mActivity, firstItem.imgUrl, RequestOptions())

        // The listener captures firstItem from this bind, so a rebind with new data replaces it
        // rather than stacking listeners.
        holder.itemView.findViewById<CardView>(R.id.cl_firtst).setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, firstItem)
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-009")
        }

        holder.itemView.findViewById<TextView>(R.id.txt_first_title).text = firstItem.title

        // 设置圆角背景
        val dp14 = DisplayUtil.dip2px(mActivity, 12F).toFloat()
        // Both radii are converted from dp to pixels for this screen's density; the larger one
        // rounds a single corner of the status badge and the smaller one rounds the other three.
        val dp4 = DisplayUtil.dip2px(mActivity, 4F).toFloat()
        var blueRoundBg = DrawableCreator.Builder()
            .setCornersRadius(dp4, dp4, dp14, dp4)
            .setSolidColor(Color.parseColor("#FF1677FF"))
            .build()
        var alphablueRoundBg = DrawableCreator.Builder()
            .setCornersRadius(dp4, dp4, dp14, dp4)
            .setSolidColor(Color.parseColor("#FF8BBBFF"))
            .build()
        var greyRoundBg = DrawableCreator.Builder()
            .setCornersRadius(dp4, dp4, dp14, dp4)
            .setSolidColor(Color.parseColor("#FFA2A2A2"))
            .build()

        // The fee badges only set a solid fill, so they keep square corners unlike the status
        // badges.
        var feeRoundBg = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#FFFDDFDF"))
            .build()
        var nofeeRoundBg = DrawableCreator.Builder()
            .setSolidColor(Color.parseColor("#FFFFECE3"))
            .build()

        // Only the exact string "1" counts as a paid event; null, empty or any other value shows
        // the free label, colour and background.
        if ("1" == firstItem.isFee) {
            txtFee.text = "收费"
            txtFee.setTextColor(Color.parseColor("#FFF56361"))
            txtFee.background = feeRoundBg
        } else {
            txtFee.text = "免费"
            txtFee.setTextColor(Color.parseColor("#FFFF6010"))
            txtFee.background = nofeeRoundBg
        }

        // Status codes come in pairs that share a background: "1"/"11" are upcoming, "2" means
        // registration open and "12" means in progress, "3" means registration closed and "13"
        // means finished. Any other value, including null, leaves the label's text and background
        // as the last bind set them.
        when (firstItem.activityStatus) {
            "1", "11" -> {
                txtActStatus.text = "即将开始"
                txtActStatus.background = alphablueRoundBg
            }
            "2", "12" -> {
                txtActStatus.text = if ("2" == firstItem.activityStatus) "报名中" else "进行中"
                txtActStatus.background = blueRoundBg
            }
            "3", "13" -> {
                txtActStatus.text = if ("3" == firstItem.activityStatus) "报名结束" else "已结束"
                txtActStatus.background = greyRoundBg
            }
            else -> {
            }
        }


        // The section heading comes from the widget itself, not from any entry in the list.
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.locationDescription

        // The "more" link builds a fresh CellWidgetEntity with a fixed target and link type,
        // borrowing only the first entry's appId, then routes and logs like the top card.
        holder.itemView.findViewById<TextView>(R.id.txt_more).setOnClickListener {
            var url = "https://portal.example/h5/activity"
            val params: MutableMap<String, String> = HashMap()
            params["url"] = url

            var _data = MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity()
            _data.url = "https://portal.example/h5/activity"
            _data.urlTypeChild = "APPLY_SECOND"
            _data.appId = data[0].appId
            _data.jumpType = "1"
            _data.urlType = "APPLY"

            CommonBusinessUtils.goLink(mActivity, _data)
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-009")
        }


        // With only one entry, the nested list is hidden with INVISIBLE, so it keeps its space,
        // and the method returns without touching its adapter.
        if (data.size < 2) {
            mRecyclerView.visibility = View.INVISIBLE
            return
        } else {
            mRecyclerView.visibility = View.VISIBLE
            // A new adapter is built on every bind; subList(1, size) is a view over the entries
            // after the first, e.g. 4 entries give a 3-cell list holding indices 1 to 3.
            val mAdapter = PlainTextCellAdapter(
                mActivity,
                data.subList(1, data.size),
                R.layout.common_item_new2021_009
            )

            mRecyclerView.adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        }


    }

    // Binds each cell of the nested list with the same image, title, fee and status rules as the
    // top card, and makes the whole cell tappable.
    class PlainTextCellAdapter(
        context: Context,
        list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>,
        layoutId: Int
    ) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layoutId) {


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // mDatas and mContext come from BaseAdapter; position indexes the entries after the
            // first, so position 0 is the widget's second entry.
            val data = mDatas[position]
            data.let { it ->
                // ICON
                holder.itemView.findViewById<ImageView>(R.id.img_act).loadRoundImage(mContext, it.imgUrl, 12)

                // 标题
                var txtFee = holder.itemView.findViewById<TextView>(R.id.txt_fee)
                var txtActStatus = holder.itemView.findViewById<TextView>(R.id.txt_status)

                holder.itemView.findViewById<TextView>(R.id.txt_main_title).text = data.title

                // 设置圆角背景
                val dp14 = DisplayUtil.dip2px(mContext, 12F).toFloat()
                val dp4 = DisplayUtil.dip2px(mContext, 4F).toFloat()
                // These drawables are rebuilt on every cell bind rather than shared, so each cell
                // gets its own instances.
                var blueRoundBg = DrawableCreator.Builder()
                    .setCornersRadius(dp4, dp4, dp14, dp4)
                    .setSolidColor(Color.parseColor("#FF1677FF"))
                    .build()
                var alphablueRoundBg = DrawableCreator.Builder()
                    .setCornersRadius(dp4, dp4, dp14, dp4)
                    .setSolidColor(Color.parseColor("#FF8BBBFF"))
                    .build()
                var greyRoundBg = DrawableCreator.Builder()
                    .setCornersRadius(dp4, dp4, dp14, dp4)
                    .setSolidColor(Color.parseColor("#FFA2A2A2"))
                    .build()

                var feeRoundBg = DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#FFFDDFDF"))
                    .build()
                var nofeeRoundBg = DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#FFFFECE3"))
                    .build()

                // As for the top card, only "1" gives the paid label, and any other value gives
                // the free one.
                if ("1" == data.isFee) {
                    txtFee.text = "收费"
                    txtFee.setTextColor(Color.parseColor("#FFF56361"))
                    txtFee.background = feeRoundBg
                } else {
                    txtFee.text = "免费"
                    txtFee.setTextColor(Color.parseColor("#FFFF6010"))
                    txtFee.background = nofeeRoundBg
                }

                // The same status pairs as the top card; an unknown code leaves whatever label the
                // recycled cell showed last.
                when (data.activityStatus) {
                    "1", "11" -> {
                        txtActStatus.text = "即将开始"
                        txtActStatus.background = alphablueRoundBg
                    }
                    "2", "12" -> {
                        txtActStatus.text = if ("2" == data.activityStatus) "报名中" else "进行中"
                        txtActStatus.background = blueRoundBg
                    }
                    "3", "13" -> {
                        txtActStatus.text = if ("3" == data.activityStatus) "报名结束" else "已结束"
                        txtActStatus.background = greyRoundBg
                    }
                    else -> {
                    }
                }


                // item 整体的点击事件
                holder.itemView.setOnClickListener {
                    // The listener captures this position's entry, so routing follows the cell as
                    // currently bound and logs the same event tag as the rest of the widget.
                    CommonBusinessUtils.goLink(mContext, data)
                    CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "NEW2021-009")

                }
            }
        }
    }
}
