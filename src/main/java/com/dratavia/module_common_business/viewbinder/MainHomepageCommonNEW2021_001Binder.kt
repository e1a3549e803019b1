/*
 * Binds a homepage widget into a fixed layout of three cells. The widget's location description
 * becomes the title. The first three recommendation entries each fill one cell with a rounded
 * image, a title, a count line and a click handler. The cells are visible only when at least three
 * entries exist. Clicking a cell opens that entry's link through CommonBusinessUtils.goLink and
 * logs a function_click event tagged with the widget's styleNo.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_001.view.*

class MainHomepageCommonNEW2021_001Binder(
        activity: Activity
) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_001, parent, false))
    }

    override fun onBindViewHolder(
            holder: RecyclerViewBaseViewHolder,
            item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
    ) {
        // The list may be null, so the visibility choice and the isNullOrEmpty check below both
        // guard against it before any index is read.
        val data = item.recommendationContentResponseDTOList
        holder.itemView.txt_title.text = item.locationDescription;
        // A null or short list skips all binding, so the title is still set and the three cells
        // are hidden (no images, no clicks).
        val shown = if (data == null || data.size < 3) View.INVISIBLE else View.VISIBLE
        holder.itemView.fl_1.visibility = shown
        holder.itemView.fl_2.visibility = shown
        holder.itemView.fl_3.visibility = shown
        if (!data.isNullOrEmpty()) {
            // The layout shows exactly three cells; fewer leaves it unfilled
            if (data.size < 3) return
            // Entries after the third are ignored. With exactly three the list is used as it is;
            // with more, subList gives a view of indices 0 to 2, so five entries yield only the
            // first three.
            val list = if (data.size == 3) data else data.subList(0, 3)
            // Each listener captures its own entry from list. styleNo falls back to an empty
            // string when it is null, so the event always gets a value.
            holder.itemView.fl_1.setOnClickListener(View.OnClickListener {
                CommonBusinessUtils.goLink(mActivity, list[0])
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", item.styleNo ?: "")
            })
            // Each background image is loaded from the matching entry's imgUrl with the same
            // rounding argument, 14.
            holder.itemView.img_bg_1.loadRoundImage(mActivity, list[0].imgUrl, 14)
            holder.itemView.img_bg_2.loadRoundImage(mActivity, list[1].imgUrl, 14)
            holder.itemView.img_bg_3.loadRoundImage(mActivity, list[2].imgUrl, 14)
            holder.itemView.fl_2.setOnClickListener(View.OnClickListener {
                CommonBusinessUtils.goLink(mActivity, list[1])
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", item.styleNo ?: "")
            })
            holder.itemView.fl_3.setOnClickListener(View.OnClickListener {
                CommonBusinessUtils.goLink(mActivity, list[2])
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", item.styleNo ?: "")
            })
            holder.itemView.txt_main_1.text = list[0].title
            // The subtitle appends a fixed suffix to the entry's hot value, so a hot of 120 shows
            // as 120人参与.
            holder.itemView.txt_sub_1.text = "${list[0].hot}人参与";
            holder.itemView.txt_main_2.text = list[1].title
            holder.itemView.txt_sub_2.text = "${list[1].hot}人参与"
            holder.itemView.txt_main_3.text = list[2].title;
            holder.itemView.txt_sub_3.text = "${list[2].hot}人参与";
        }
    }
}
