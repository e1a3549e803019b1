/*
 * Renders the rewards homepage header as one RecyclerView item type. onCreateViewHolder inflates
 * the header layout, and onBindViewHolder gives the announcement TextView a rounded solid
 * background and calls setContentMarquee on it. The bound RewardsHeaderEntity is never read, so
 * every header item is styled the same way.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity.RewardsHeaderEntity
import com.dratavia.module_common_business.utils.setContentMarquee
import com.noober.background.drawable.DrawableCreator

class HomepageHeaderBinder(activity: Activity) :
    BaseItemViewBinder<RewardsHeaderEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_rewards_home_header,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: RewardsHeaderEntity
    ) {
        val txtAnnounce = getViewById<TextView>(holder, R.id.txt_announce)
        // The 14dp corner radius is converted to pixels through mActivity before it reaches the
        // builder, and a new drawable is built on every bind rather than shared between holders.
        txtAnnounce.background = DrawableCreator.Builder()
            .setCornersRadius(DisplayUtil.dip2px(mActivity, 14f).toFloat())
            .setSolidColor(Color.parseColor("#00764E"))
            .build()
        txtAnnounce.setContentMarquee()
    }
}
