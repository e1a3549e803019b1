/*
 * Fills one room-member row from a RoomMemberEntity: nickname, real name, a role label chosen by
 * customerType, the lease expiry date for tenants, a masked phone number and a circle-cropped
 * avatar. A tap passes the holder's adapter position to mOnCommonItemClickListener. A long press
 * posts the "commondelete_room_member" event with that position, so a listener elsewhere handles
 * the removal.
 */
package com.dratavia.module_common_business.function

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.owner.RoomMemberEntity
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import java.util.HashMap

class RoomMemberItemViewBinder(activity: Activity) : BaseItemViewBinder<RoomMemberEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val rootView = inflater.inflate(R.layout.common_item_room_member, parent, false)
        return RecyclerViewBaseViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: RoomMemberEntity) {
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        val txtUserName = getViewById(holder, R.id.txt_name) as TextView
        val txtRole = getViewById(holder, R.id.txt_role) as TextView
        val txtRentTime = holder.itemView.findViewById<TextView>(R.id.txt_rent_time)
        val txtMoble = getViewById(holder, R.id.txt_mobile) as TextView
        val txtStatus = getViewById(holder,R.id.txt_status) as TextView
        val imgArrow = getViewById(holder, R.id.img_arrow) as ImageView
        // An approvalStatus of 0 hides the status label and any other value shows it; both
        // branches attach the same tap handler.
        if (item.approvalStatus == 0){
            txtStatus.visibility = View.GONE
            holder.itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, so it stays correct after rows
                // move.
                mOnCommonItemClickListener?.onItemClick(DEFAULT_ID,holder.adapterPosition)
            }
        }else{
            txtStatus.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                mOnCommonItemClickListener?.onItemClick(DEFAULT_ID,holder.adapterPosition)
            }
        }
        txtUserName.text = item.nickName
        holder.itemView.findViewById<TextView>(R.id.txt_real_name).text = item.cstname
        // The arrow is hidden first because holders are reused; only a TENANT row whose isOwner is
        // true shows it again.
        holder.itemView.findViewById<ImageView>(R.id.img_arrow).visibility = View.GONE
        // A customerType other than these four leaves txtRole and txtRentTime as an earlier bound
        // item set them.
        when(item.customerType){
            "TENANT" -> {
                txtRole.text = "租客"
                if (item.isOwner){
                    holder.itemView.findViewById<ImageView>(R.id.img_arrow).visibility = View.VISIBLE
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.img_arrow).visibility = View.GONE
                }
                if (item.contractExpirationTime.isNullOrEmpty()){
                    txtRentTime.visibility = View.GONE
                }else{
                    txtRentTime.visibility = View.VISIBLE
                    txtRentTime.text = "租约到期时间：${item.contractExpirationTime ?: ""}"
                }
            }
            "OWNER" -> {
                txtRole.text = "业主"
                txtRentTime.visibility = View.GONE
            }

            "OTHER" -> {
                txtRole.text = "其他"
                txtRentTime.visibility = View.GONE
            }

            "KINSFOLK" -> {
                txtRole.text = "家属"
                txtRentTime.visibility = View.GONE
            }

        }

        item.cellphone?.apply {
            // Only numbers longer than four characters are masked; for example, "13812345678" is
            // shown as "（****5678）". A null or shorter number leaves txtMoble unchanged.
            if (this.isNotEmpty() && this.length > 4) {
                // Mask the number, showing only its last four digits
                val end = this.length
                val currentNumByStar = "（****${this.substring(end - 4, end)}）"
                txtMoble.text = currentNumByStar
            }
        }
        // The same drawable serves as both placeholder and error image, so a failed load looks the
        // same as loading.
        imgPotrait.loadNetUrl(mActivity, item.userImg, RequestOptions().error(R.drawable.bg_normal_potrait_placeholder).placeholder(R.drawable.bg_normal_potrait_placeholder).circleCrop())
        holder.itemView.setOnLongClickListener {
            val params = HashMap<String, Any>()
            val event = BaseEvent.withType("commondelete_room_member")
            // The position is read when the press happens and passed in a map under "position".
            params["position"] = holder.adapterPosition
            event.setParams(params)
            RxBusHelper.post(event)
            // Returning true consumes the long press, so the tap handler does not also run.
            true
        }
    }
}
