/*
 * Binds one visit appointment per RecyclerView row, showing the visitor's name, the visit window
 * as two month-day dates, a share button and a reappoint button. Each bind parses the stored start
 * and end times and compares them with the current clock. That comparison decides whether the
 * share button is styled active with a click handler or greyed out with none. The reappoint button
 * opens VisitorActivity with the row's entity attached.
 */
package com.dratavia.module_safeguard.business.visitor

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.ShareInfo
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.VisitorActivity
import com.dratavia.module_safeguard.data.AppointmentListEntity
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class VisitorAdapter(context: Context,list:List<AppointmentListEntity.SingleAppointmentEntity>, resource: Int) : BaseAdapter<AppointmentListEntity.SingleAppointmentEntity>(context, list, resource) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val txt_name = getViewById(holder, R.id.txt_name) as TextView
        val txt_time = getViewById(holder, R.id.txt_time) as TextView
        val txt_share = getViewById(holder, R.id.txt_share) as TextView
        val data = mDatas[position]


        NotNullUtils.setText(txt_name, data.name)
        // Both stored times must match this full pattern to parse; the second formatter keeps only
        // month and day, so the year and clock time never reach the label.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val simpleDateFormat2 = SimpleDateFormat("MM-dd")
        try {
            val date = simpleDateFormat.parse(data.visitTimeEnd)
            val timestampEnd = date.time
            val date1 = simpleDateFormat.parse(data.visitTimeStart)
            val timestampStart = date1.time
            val time = String.format("%s至%s", simpleDateFormat2.format(Date(timestampStart)), simpleDateFormat2.format(Date(timestampEnd)))
            NotNullUtils.setText(txt_time, time)

            val currentTimeMillis = System.currentTimeMillis()
            // Formatting now with the stored pattern drops milliseconds, so the text comparisons
            // below give each edge a one-second grace: if visitTimeEnd parses to T ms and the
            // clock reads T+400, timestampEnd < now is true but both strings match, so the row
            // still counts as inside the window until T+1000.
            val currentTimeStr = simpleDateFormat.format(currentTimeMillis)
            // Sharing is disabled outside the visit window
            if (timestampStart > currentTimeMillis && !currentTimeStr.equals(data.visitTimeStart) ||
                    timestampEnd < currentTimeMillis && !currentTimeStr.equals(data.visitTimeEnd)) {
                txt_share.setBackgroundResource(R.drawable.bg_round_line_grey)
                txt_share.setTextColor(ContextCompat.getColor(mContext, R.color.color_extra_font))
                // Clearing the listener matters because rows are recycled; a view bound earlier to
                // an active item would otherwise keep that item's share handler.
                txt_share.setOnClickListener(null)
            } else {
                getViewById<View>(holder,R.id.txt_share).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View) {
                        // Appends the signed-in user's id as a customerID parameter; the !! throws
                        // if readUserVo returns null.
                        val url = data.shareUrl + String.format("&customerID=%1\$s",
                                UserInfoManager.getInstance().readUserVo()!!.id)
                        val shareInfo = ShareInfo()
                        shareInfo.shareUrl = url
                        shareInfo.shareTitle = mContext.getString(R.string.share_title)
                        shareInfo.shareText = mContext.getString(R.string.share_message)
                    }
                })
                // Each branch sets both background and text colour, so a recycled view never keeps
                // the previous row's style.
                txt_share.setBackgroundResource(R.drawable.bg_round_line_black)
                txt_share.setTextColor(ContextCompat.getColor(mContext, R.color.color_main_font))
            }
        } catch (e: ParseException) {
            // When either time fails to parse, the time label and share button are left as the
            // recycled view had them, while the reappoint handler below is still attached because
            // it sits outside the try.
            e.printStackTrace()
        }

        getViewById<View>(holder, R.id.txt_reappoint).setOnClickListener {
            val intent = Intent(mContext,VisitorActivity::class.java)
            // The cast needs the entity to be Serializable, or the click throws
            // ClassCastException.
            intent.putExtra("AppointmentVOS", data as Serializable)
            mContext.startActivity(intent)
        }
    }
}
