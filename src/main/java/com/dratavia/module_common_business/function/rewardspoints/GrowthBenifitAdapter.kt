/*
 * Binds each benefit entry to one list row, showing its name, a background that depends on whether
 * the entry is owned, and an icon loaded from the entry's URL. The data list, context and view
 * lookup come from BaseAdapter.
 */
package com.dratavia.module_common_business.function.rewardspoints

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.rewards.BenifitTotalEntity
import com.dratavia.module_common_business.utils.loadNetUrl

/**
 * 权益列表
 */
class GrowthBenifitAdapter(context: Context, list: List<BenifitTotalEntity.SingleBenifitEntity>, layout: Int)
    : BaseAdapter<BenifitTotalEntity.SingleBenifitEntity>(context, list, layout) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val benifit = mDatas[position]
        val txtName = getViewById(holder, R.id.txt_benefit_name) as TextView
        val imgBg = getViewById(holder, R.id.img_benefit_bg) as ImageView
        val imgIcon = getViewById(holder, R.id.img_benefit_icon) as ImageView
        txtName.text = benifit.rightName
        // Both branches set a background, so a recycled row never keeps the background of the item
        // it showed before.
        if (benifit.isHave) {
            imgBg.setImageResource(R.drawable.bg_level_benefit_owned)
        } else {
            imgBg.setImageResource(R.drawable.bg_level_benefit_unowned)
        }
        // Each bind builds a new, empty RequestOptions, so the icon loads with default options.
        imgIcon.loadNetUrl(mContext, benifit.rightIcon, RequestOptions())
    }
}
