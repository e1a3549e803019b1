/*
 * Binds a single-choice list whose rows may be buildings, rooms or customer types, each showing
 * its name and a chosen or unchosen icon. A tap reports the row to the shared item listener, then
 * records it in chosenIndex and redraws the whole list, so at most one row shows the chosen icon.
 */
package com.dratavia.module_common_business.function

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.BaseEntity
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.owner.BuildEntity
import com.dratavia.module_common_business.data.owner.CustomTypeEntity
import com.dratavia.module_common_business.data.owner.RoomEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils

class OwnerBlockAdapter(
    context: Context,
    list: List<BaseEntity>,
    layout: Int
) : BaseAdapter<BaseEntity>(
    context,
    list,
    layout
    ) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgOption = getViewById(holder, R.id.img_option) as ImageView
        val txtContent = getViewById(holder, R.id.txt_content) as TextView
        // Items of any other BaseEntity type leave txtContent unchanged, so a recycled row keeps
        // its previous text.
        when(data) {
            is BuildEntity -> {
                txtContent.setText(data.buildFullName)
            }
            is RoomEntity -> {
                txtContent.setText(data.roomFullName)
            }
            is CustomTypeEntity -> {
                txtContent.setText(data.typeName)
            }
        }

        if (chosenIndex == position) {
            imgOption.setImageResource(R.drawable.icon_option_chosen)
        } else {
            imgOption.setImageResource(R.drawable.icon_option_unchosen)
        }

        holder.itemView.setOnClickListener {
            // Repeated taps within the fast-click window are ignored, so neither the listener nor
            // the selection changes.
            if (!CommonBusinessUtils.isFastClick()) {
                // holder.adapterPosition is read at click time rather than the bound position, and
                // the listener is called before chosenIndex updates, so it still sees the previous
                // selection.
                mOnCommonItemClickListener?.onItemClick(
                    DEFAULT_ID,
                    holder.adapterPosition
                )
                chosenIndex = holder.adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    /**
     * -1 means no row is chosen; changing it from outside needs a notify call before the icons
     * redraw.
     */
    var chosenIndex = -1

}
