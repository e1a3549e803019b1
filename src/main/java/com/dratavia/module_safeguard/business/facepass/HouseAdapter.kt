/*
 * Lists houses with a check icon that reflects each entry's isDefault flag, next to its project
 * and house name. Tapping a row flips that flag on the entity in the list itself and redraws only
 * that row.
 */
package com.dratavia.module_safeguard.business.facepass

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.commondata.HouseInfoRO
import com.dratavia.module_safeguard.R

class HouseAdapter(context: Context, list: List<HouseInfoRO>, resource: Int) : BaseAdapter<HouseInfoRO>(context, list, resource) {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgChoose = getViewById(holder, R.id.img_choose) as ImageView
        val tvHouseName = getViewById(holder, R.id.txt_house_name) as TextView

        // Only the string "1" counts as checked; any other value, null included, shows unchecked
        // and becomes "1" on the next tap. Rows toggle independently, so several can be checked at
        // once.
        if (data.isDefault == "1") {
            imgChoose.setImageResource(R.drawable.icon_choose_check)
        } else {
            imgChoose.setImageResource(R.drawable.icon_choose_uncheck)
        }
        // The two names are joined with no separator.
        tvHouseName.text = data.projectName + data.houseFullName
        holder.itemView.setOnClickListener {
            if (data.isDefault == "1") {
                data.isDefault = "0"
            } else {
                data.isDefault = "1"
            }
            // Posting the refresh defers the rebind until the click handler has returned, instead
            // of rebinding the row while it is still handling its own click.
            Handler().post {
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }
}
