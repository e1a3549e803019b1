/*
 * Binds one homepage widget to a card with a title, a subtitle, one large rounded image and an
 * article title and text. All of these come from the first entry of the widget's content list. Any
 * further entries are ignored. When the list has entries, a tap anywhere on the card calls goLink
 * for the first entry and then reports a click tagged WLF007.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_onebig_pic.view.*

/**
 * description: 主页面栏目 WLF007
 */
class MainHomepageCommonWLF007Binder(activity: Activity) :
    BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_onebig_pic, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {
        val pic = holder.itemView._pic
        val data = item.recommendationContentResponseDTOList

        holder.itemView._title.text = item.locationDescription
        holder.itemView._subTitle.text = item.recommendationSubheading

        // Without content, the title and subtitle stay set, the image is hidden and the click
        // handler dropped; the article text is not bound.
        if (data.isNullOrEmpty()) {
            // INVISIBLE keeps the image's space, so the card keeps its height when there is no
            // content.
            pic.visibility = View.INVISIBLE
            // Removing the listener stops a recycled card from still opening the link of the
            // widget it showed before.
            holder.itemView.setOnClickListener(null)
            return
        }

        // Visibility is restored here because an earlier bind of this holder may have hidden the
        // image in the empty-list branch.
        pic.visibility = View.VISIBLE
        pic.loadRoundImage(mActivity, data[0].imgUrl, 14)

        // The lambda captures data, so the tap goes to the first entry of the list bound now.
        holder.itemView.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, data[0])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "WLF007")
        }

        holder.itemView._article_title.text = data[0].title
        holder.itemView._artitle_content.text = data[0].subheading
    }
}
