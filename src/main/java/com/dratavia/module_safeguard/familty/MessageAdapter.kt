/*
 * Binds each message record to the item layout, filling txt_content with a sentence built from
 * memberName and gmtCreate, and passes row taps to the listener registered through BaseAdapter.
 */
package com.dratavia.module_safeguard.familty

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonservice.commondata.MessageEntireEntity
import com.dratavia.module_safeguard.R
import kotlinx.android.synthetic.main.safeguard_item_msg.view.*

class MessageAdapter(context: Context, list: List<MessageEntireEntity.MessageEntity>, resource: Int) : BaseAdapter<MessageEntireEntity.MessageEntity>(context, list, resource) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterPos = holder.adapterPosition
        val t = mDatas[adapterPos]
        getViewById(holder, R.id.txt_title) as TextView
        holder.itemView.txt_content.text = "您的家人${t?.memberName}在${t?.gmtCreate}离开园区，请及时关注！"
        // Reads holder.adapterPosition at click time rather than using the bound position, so the
        // index passed on is the row's current place.
        holder.itemView.setOnClickListener {
            if (null != mOnCommonItemClickListener) {
                mOnCommonItemClickListener.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
            }
        }

    }
}
