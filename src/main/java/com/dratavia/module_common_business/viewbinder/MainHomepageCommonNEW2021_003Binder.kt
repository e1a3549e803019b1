/*
 * Binds a homepage widget that shows two side-by-side link cards, each with a rounded image, a
 * title and a subheading taken from the first two entries of the widget's recommendation content
 * list. onCreateViewHolder inflates the row layout. onBindViewHolder fills that layout and
 * attaches click listeners that open the entry's link and send a tracking event tagged
 * NEW2021-003.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_003.view.*

/**
 * 横向 2个跳转小View
 */
class MainHomepageCommonNEW2021_003Binder(activity: Activity) :
    BaseItemViewBinder<
            MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity,
            RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_home_new2021_003,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        //集团应用
        val data = item.recommendationContentResponseDTOList
        // The null check lets data be used as a non-null list below, while the size test alone
        // already rules out an empty list, so any list with fewer than two entries skips binding.
        if (!data.isNullOrEmpty() && data.size >= 2) {
            // Only the first two entries are shown: a list of five becomes a two-element subList
            // view, while a list of exactly two is used as it is.
            val tempList = if(data.size <= 2)data else data.subList(0, 2)
            holder.itemView.img_bg_2.loadRoundImage(mActivity, tempList[0].imgUrl, 13)
            holder.itemView.img_bg_3.loadRoundImage(mActivity, tempList[1].imgUrl, 13)

            holder.itemView.fl_2.setOnClickListener{
                CommonBusinessUtils.goLink(mActivity, tempList[0])
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-003")

            }
            holder.itemView.fl_3.setOnClickListener{
                CommonBusinessUtils.goLink(mActivity, tempList[1])
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-003")

            }
            holder.itemView.txt_main_2.text = tempList[0].title
            holder.itemView.txt_sub_2.text = tempList[0].subheading
            holder.itemView.txt_main_3.text = tempList[1].title
            holder.itemView.txt_sub_3.text = tempList[1].subheading

        } else {
            // With too few entries, nothing on the card's views is set or cleared here.
            return
        }
    }

}
