/*
 * RecyclerView adapter over BaseAdapter's mDatas list that fills three text views of the given row
 * layout from each CallHistoryEntity.
 */
package com.leo.kaituozheng.module_safecall

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.utils.NotNullUtils

/**
 * Binds one intercom call: door station name, call time and answered / missed.
 */
class CallHistoryAdapter(context: Context, list: MutableList<CallHistoryEntity>, resource: Int) :
    BaseAdapter<CallHistoryEntity>(context, list, resource) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position indexes mDatas directly, so the list must match the adapter's item count.
        val data = mDatas[position]
        NotNullUtils.setText(getViewById<TextView>(holder, R.id.txt_device), data.deviceName)
        NotNullUtils.setText(getViewById<TextView>(holder, R.id.txt_time), data.callTime)
        // Only answerStatus 1 shows the answered label; 0 and any other value show the missed
        // label.
        NotNullUtils.setText(getViewById<TextView>(holder, R.id.txt_status), if (data.answerStatus == 1) "已接听" else "未接听")
    }
}
