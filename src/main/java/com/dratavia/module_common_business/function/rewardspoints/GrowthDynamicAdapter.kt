/*
 * Binds each score or growth change record to a row showing its content, its creation time and a
 * title built from the record's type prefix and the size of the change.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.rewards.BenefitDynamicEntity

class GrowthDynamicAdapter(context: Context, list: List<BenefitDynamicEntity.SingleDynamicEntity>, layout: Int)
    : BaseAdapter<BenefitDynamicEntity.SingleDynamicEntity>(context, list, layout) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dynamic = mDatas[position]
        val txtContent = getViewById(holder, R.id.txt_content) as TextView
        val txtTitle = getViewById(holder, R.id.txt_growth_score) as TextView
        val txtTime = getViewById(holder, R.id.txt_time) as TextView
        txtContent.text = dynamic.content
        txtTime.text = dynamic.createTime

        // If both changes are non-zero, the growth text wins because it is assigned last. If both
        // are zero, the title is never set and a recycled row keeps the previous item's text. For
        // example, with type "+" and scoreChange 5, the title is "+5" followed by the score
        // suffix.
        dynamic.apply {
            // 积分变动记录
            if (scoreChange != 0) {
                txtTitle.text = "$type${scoreChange}积分"
            }
            // 成长值变动记录
            if (growthChange != 0) {
                txtTitle.text = "$type${growthChange}成长值"
            }
        }
    }
}
