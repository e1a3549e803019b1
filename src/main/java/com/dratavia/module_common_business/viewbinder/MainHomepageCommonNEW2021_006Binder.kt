/*
 * Binds a homepage widget of three recommendation tiles, each with a rounded image, a title, a
 * subtitle and a link. onCreateViewHolder inflates the tile layout for each new holder.
 * onBindViewHolder reads the item's recommendation list, sets the three frames' visibility, then
 * fills tile N from entry N and gives each frame a click that opens that entry's link and logs a
 * click event. Only the first three entries are ever shown.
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
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_006.view.*

/**
 * 三个推荐位：图片、标题、副标题及跳转
 */
class MainHomepageCommonNEW2021_006Binder constructor(activity: Activity) :
    BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(
        activity
    ) {

    // Passing attachToRoot false leaves adding the inflated view to the RecyclerView itself.
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_home_new2021_006,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
    ) {
        val data = item.recommendationContentResponseDTOList
        // With fewer than three entries the three frames are hidden (no images, no clicks) before
        // returning, so nothing below has to handle null or a short list.
        val shown = if(data == null || data.size < 3) View.INVISIBLE else View.VISIBLE
        // INVISIBLE rather than GONE, so the empty frames still keep their space in the layout.
        holder.itemView.fl_1.visibility = shown
        holder.itemView.fl_2.visibility = shown
        holder.itemView.fl_3.visibility = shown
        if(data == null || data.size <= 0) return
        // 不足三条时不显示内容
        if(data.size < 3) return

        // Extra entries are dropped: with five entries subList(0, 3) gives a view of entries 0 to
        // 2, while exactly three uses the list as is.
        val list = if(data.size == 3) data else data.subList(0, 3)

        // Each frame's listener captures its own entry, and setting it again on a rebind replaces
        // the previous holder's listener.
        holder.itemView.fl_1.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, list[0])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-006")
        }

        // All three images use the same rounding argument, 13, so the tiles match.
        holder.itemView.img_bg_1.loadRoundImage(mActivity, list[0].imgUrl, 13)


        holder.itemView.img_bg_2.loadRoundImage(mActivity, list[1].imgUrl, 13)


        holder.itemView.img_bg_3.loadRoundImage(mActivity, list[2].imgUrl, 13)


        // Same as the first frame, with index 1 here and index 2 below; the event name is
        // identical for all three tiles.
        holder.itemView.fl_2.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, list[1])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-006")
        }
        holder.itemView.fl_3.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, list[2])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-006")
        }

        // Title and subheading go into the text views in the same index order as the images and
        // clicks.
        holder.itemView.txt_main_1.text = list[0].title
        holder.itemView.txt_sub_1.text = list[0].subheading

        holder.itemView.txt_main_2.text = list[1].title
        holder.itemView.txt_sub_2.text = list[1].subheading

        holder.itemView.txt_main_3.text = list[2].title
        holder.itemView.txt_sub_3.text = list[2].subheading


    }
}
