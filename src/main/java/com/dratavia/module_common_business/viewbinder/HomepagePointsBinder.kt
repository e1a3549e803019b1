/*
 * Renders the rewards homepage points section: the user's score in a text view and, when there are
 * entries, a list of them shown through a SinglePointAdapter inside a RefreshListView.
 * onBindViewHolder picks the filled or empty state from item.list on each bind, and makes the
 * whole item open the rewards center route when clicked.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.SinglePointAdapter
import com.dratavia.module_common_business.data.rewards.RewardsTotalEntity.RewardsTotalPointsEntity
import com.dratavia.module_common_business.view.RefreshListView
import com.dratavia.platform.router.NavRouter

class HomepagePointsBinder(activity: Activity) :
    BaseItemViewBinder<RewardsTotalPointsEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_rewards_group_points,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: RewardsTotalPointsEntity
    ) {
        val rlPoints = getViewById<RefreshListView>(holder, R.id.rl_points)
        val txtMyPoints = getViewById<TextView>(holder, R.id.txt_my_points)
        rlPoints.setNestedScrollEnabled(false)
        txtMyPoints.text = "我的积分：${item.score}"
        // A null list and an empty list both take the else branch; for example, list = [] hides
        // the list view and marks it empty, while three entries show it with a new adapter.
        if (item.list != null && item.list!!.isNotEmpty()) {
            rlPoints.visibility = View.VISIBLE
            rlPoints.controlContentEmpty(false)
            // A fresh adapter is built on each bind, so a recycled holder shows the entries of the
            // item it is bound to now, not those of an earlier one.
            val singlePointAdapter = SinglePointAdapter(
                mActivity,
                item.list!!,
                R.layout.common_item_rewards_points,
                SinglePointAdapter.TYPE_EXCHANGETOTAL
            )
            rlPoints.setAdapter(singlePointAdapter)
            singlePointAdapter.notifyDataSetChanged()
        } else {
            rlPoints.visibility = View.GONE
            rlPoints.controlContentEmpty(true)
        }
        // The listener is replaced on every bind and does not read item, so each points item opens
        // the same route.
        holder.itemView.setOnClickListener {
            NavRouter.getInstance().toUri(mActivity, "/common/rewards/center")
        }
    }
}
