/*
 * Builds a BGABanner of rounded images from a homepage widget's recommendation list, and hides the
 * banner when that list is null or empty. onCreateViewHolder inflates the row layout once for each
 * holder. Each onBindViewHolder call then builds new ImageViews for the current item and hands
 * them to the banner, so no page view is carried over from an earlier bind. Each image's click
 * handler calls CommonBusinessUtils.goLink and records a click event tagged WLF012.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener

class MainHomepageCommonWLF0012Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_wlf012, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val banner = holder.itemView.findViewById<BGABanner>(R.id._banner)
        // A null list and an empty list are handled the same way: the banner is set to GONE, so it
        // takes no space in the row.
        if (item.recommendationContentResponseDTOList.isNullOrEmpty()) {
            banner.visibility = View.GONE
        } else {
            val list = mutableListOf<View>()
            // Visibility is set back to VISIBLE on every non-empty bind, because a recycled holder
            // may have been hidden by an earlier empty item.
            banner.visibility = View.VISIBLE
            item.recommendationContentResponseDTOList!!.forEach {
                val image = ImageView(mActivity)
                // Each page fills the banner's area, and CENTER_CROP crops any image whose
                // proportions differ instead of leaving empty bands.
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.loadRoundImage(mActivity, it.imgUrl, 18)
                image.setOnVoidFastClickListener {
                    CommonBusinessUtils.goLink(mActivity, it)
                    CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "WLF012")
                }
                list.add(image)
            }
            banner.setData(list)
        }
    }
}
