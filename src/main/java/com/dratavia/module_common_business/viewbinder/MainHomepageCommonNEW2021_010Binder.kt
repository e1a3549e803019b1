/*
 * Binds one homepage widget entity into a recycler row: a title plus one, two or three rounded
 * images, chosen by how many recommendation entries the entity carries. onCreateViewHolder
 * inflates the row once per holder. onBindViewHolder runs on every bind, so it sets the visibility
 * of all six image views each time and attaches click listeners to the visible ones. Each listener
 * opens its entry through CommonBusinessUtils.goLink and then logs one click event with fixed
 * parameters.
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
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_010.view.*

class MainHomepageCommonNEW2021_010Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    // The view is inflated with attachToRoot false because the RecyclerView adds the row to its
    // parent itself; a view attached at creation makes RecyclerView throw.
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder = RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_010, parent, false))

    // One entry fills pic3, two fill pic1 and pic2, three or more fill pic4 to pic6; a null or
    // empty list hides every view.
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        // Declared var so the three-or-more branch can narrow it to its first three entries; the
        // click lambdas capture this variable itself, not a copy, and read it when tapped.
        var data = item.recommendationContentResponseDTOList
        // The title is set before the list check, so it shows even when every image is hidden.
        holder.itemView.txt_title.text = item.locationDescription
        // On empty data every view is hidden, so a recycled row shows nothing of the item bound
        // before.
        if (!data.isNullOrEmpty()) {
            when {
                // Two entries: pic1 and pic2 show entry 0 and entry 1, and pic3 to pic6 are hidden
                // so images left from an earlier bind with another count disappear.
                data.size == 2 -> {
                    holder.itemView.pic1.visibility = View.VISIBLE
                    holder.itemView.pic2.visibility = View.VISIBLE
                    holder.itemView.pic3.visibility = View.GONE
                    holder.itemView.pic4.visibility = View.GONE
                    holder.itemView.pic5.visibility = View.GONE
                    holder.itemView.pic6.visibility = View.GONE
                    holder.itemView.pic1.loadRoundImage(mActivity, data[0].imgUrl, 14)
                    holder.itemView.pic2.loadRoundImage(mActivity, data[1].imgUrl, 14)

                    // Each listener reads the entry at the same index its image was loaded from,
                    // so a tap opens the pictured entry; the logged event carries only the widget
                    // tag NEW2021-010, not which image was tapped.
                    holder.itemView.pic1.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data!![0])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }
                    holder.itemView.pic2.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data!![1])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }

                }
                // A single entry goes to pic3 alone, a different view from the ones the two-entry
                // layout uses.
                data.size == 1 -> {
                    holder.itemView.pic1.visibility = View.GONE
                    holder.itemView.pic2.visibility = View.GONE
                    holder.itemView.pic3.visibility = View.VISIBLE
                    holder.itemView.pic4.visibility = View.GONE
                    holder.itemView.pic5.visibility = View.GONE
                    holder.itemView.pic6.visibility = View.GONE
                    holder.itemView.pic3.loadRoundImage(mActivity, data[0].imgUrl, 14)
                    holder.itemView.pic3.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data!![0])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }
                }
                data.size >= 3 -> {
                    // only the first three entries are shown
                    if (data.size>3){
                        // subList keeps entries 0 to 2; with five entries, entries 3 and 4 are
                        // neither shown nor clickable.
                        data = data.subList(0,3)
                    }
                    holder.itemView.pic1.visibility = View.GONE
                    holder.itemView.pic2.visibility = View.GONE
                    holder.itemView.pic3.visibility = View.GONE
                    holder.itemView.pic4.visibility = View.VISIBLE
                    holder.itemView.pic5.visibility = View.VISIBLE
                    holder.itemView.pic6.visibility = View.VISIBLE
                    holder.itemView.pic4.loadRoundImage(mActivity, data[0].imgUrl, 14)
                    holder.itemView.pic5.loadRoundImage(mActivity, data[1].imgUrl, 14)
                    holder.itemView.pic6.loadRoundImage(mActivity, data[2].imgUrl, 14)
                    // These listeners index the narrowed list, so indices 0 to 2 match pic4 to
                    // pic6.
                    holder.itemView.pic4.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data[0])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }
                    holder.itemView.pic5.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data[1])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }
                    holder.itemView.pic6.setOnClickListener {
                        CommonBusinessUtils.goLink(mActivity, data[2])
                        CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name","NEW2021-010")
                    }
                }
            }
        } else {
            holder.itemView.pic1.visibility = View.GONE
            holder.itemView.pic2.visibility = View.GONE
            holder.itemView.pic3.visibility = View.GONE
            holder.itemView.pic4.visibility = View.GONE
            holder.itemView.pic5.visibility = View.GONE
            holder.itemView.pic6.visibility = View.GONE
        }

    }

}
