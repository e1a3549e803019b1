/*
 * Binds each OperationEntity row in a list to the common_item_room_operation layout, setting a
 * role label and showing or hiding an operation area based on the entity's tipsType.
 * onCreateViewHolder inflates the row without attaching it to the parent, and onBindViewHolder
 * fills it each time a row is bound. Only a tipsType of 1 shows the operation area. Clicking that
 * area posts a "commonadd_room_member" event through RxBusHelper for subscribers to act on.
 */
package com.dratavia.module_common_business.function

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.owner.OperationEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

class RoomOperationItemViewBinder(activity: Activity) : BaseItemViewBinder<OperationEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_item_room_operation, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: OperationEntity) {
        val txtRole = getViewById(holder, R.id.txt_role) as TextView
        val llOperation = getViewById(holder, R.id.ll_operation) as LinearLayout

        // Any tipsType other than 0, 1 or 2 leaves the label, visibility and click listener as the
        // recycled view last had them.
        when (item.tipsType) {
            0 -> {
                txtRole.text="房屋业主"
                llOperation.visibility = View.GONE
            }
            1 -> {
                txtRole.text="其他住户"
                llOperation.visibility = View.VISIBLE
                llOperation.setOnClickListener {
                    RxBusHelper.post(BaseEvent.withType("commonadd_room_member"))
                }
            }
            2 -> {
                txtRole.text="其他住户"
                llOperation.visibility = View.GONE
            }
        }
    }
}
