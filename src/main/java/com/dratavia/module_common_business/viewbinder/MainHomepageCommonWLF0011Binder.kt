/*
 * Renders a homepage widget as a rotating announcement bar built on a ViewFlipper. When the widget
 * has content, each entry becomes one inflated notice view with a "公告" tag, tinted with the app
 * theme color over a faint background of the same hue. Tapping the flipper opens the link of the
 * entry currently on screen, which works because children are added in list order. The bar rotates
 * only when it has more than one notice.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.noober.background.drawable.DrawableCreator

/**
 * 描述: 滚动公告
 */
class MainHomepageCommonWLF0011Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val root = inflater.inflate(R.layout.common_binder_main_home_wlf011, parent, false)
        return RecyclerViewBaseViewHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val vpAnnounce = holder.itemView.findViewById<ViewFlipper>(R.id.vp_announce)
        // 数据处理
        val datas = item.recommendationContentResponseDTOList
        // An empty or null list only hides the _announce container; views already inside the
        // flipper stay until the next non-empty bind.
        if (datas.isNullOrEmpty()) holder.itemView.findViewById<RelativeLayout>(R.id._announce).visibility = View.GONE
        else {
            holder.itemView.findViewById<RelativeLayout>(R.id._announce).visibility = View.VISIBLE
            // The flipper is cleared first so that rebinding a recycled holder does not append a
            // second copy of the notices.
            vpAnnounce.removeAllViews()
            datas.forEach {
                val view = View.inflate(mActivity, R.layout.main_item_scroll_notice, null)
                view!!.findViewById<TextView>(R.id.txt_tag).text = "公告"
                view.findViewById<TextView>(R.id.txt_title).text = it.title
                view.findViewById<TextView>(R.id.txt_tag).setTextColor(Color.parseColor(AppConfig.appThemeColor))
                val mDrawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mActivity, 2f).toFloat())
                    .setSolidColor(Color.parseColor("#1A"+AppConfig.appThemeColor.replace("#", "").takeLast(6)))
                    .build()
                view.findViewById<TextView>(R.id.txt_tag).background = mDrawable
                vpAnnounce.addView(view)
            }
            vpAnnounce.setOnClickListener {
                // displayedChild is an index among the added children, which follow the order of
                // datas, so it picks the matching entry. The event is logged before the link
                // opens, which is the reverse of the order used in WLF0010.
                val position = vpAnnounce.displayedChild
                if (position!=-1){
                    CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "WLF011")
                    CommonBusinessUtils.goLink(mActivity, datas[position])
                }
            }
            // A single notice stays still; with two or more, the ViewFlipper cycles through them
            // on its own timer.
            if (vpAnnounce.childCount > 1) vpAnnounce.startFlipping()
        }
    }
}
