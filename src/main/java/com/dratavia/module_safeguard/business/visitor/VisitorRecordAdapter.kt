/*
 * Binds one appointment per row of a visit-record RecyclerView list. Each bind first labels and
 * colours the status view from the visitStatus code, then parses the start and end times to fill a
 * month-day window label. The same parsed times, the current clock and the status decide whether
 * the action button reads as a re-invite or as a share. Re-invite forwards the row position to the
 * adapter's item click listener. Share builds a JSON link payload and hands it to ShareHelper. A
 * separate reappoint button opens VisitorActivity with the row's entity.
 */
package com.dratavia.module_safeguard.business.visitor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.utils.CallBackUtil
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.VisitorActivity
import com.dratavia.module_safeguard.data.AppointmentListEntity
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.util.GsonUtil
import android.support.v7.widget.RecyclerView
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class VisitorRecordAdapter(context: Context,list:List<AppointmentListEntity.SingleAppointmentEntity>, resource: Int) : BaseAdapter<AppointmentListEntity.SingleAppointmentEntity>(context, list, resource) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val txt_name = getViewById(holder, R.id.txt_name) as TextView
        val txt_time = getViewById(holder, R.id.txt_time) as TextView
        val txt_share = getViewById(holder, R.id.txt_share) as TextView
        val txt_stauts = getViewById(holder, R.id.txt_status) as TextView
        val data = mDatas[position]
        // Gives each visitStatus code its own label and background and text colour pair; a code
        // other than 0, 1 or 2 matches no branch, so the view keeps the text and colours from its
        // previous bind.
        when (data.visitStatus)
        {
            "0" ->{
                txt_stauts.text="未到访"
                txt_stauts.setBackgroundColor(Color.parseColor("#FFECE3"))
                txt_stauts.setTextColor(Color.parseColor("#FF6010"))
            }
            "1" ->{
                txt_stauts.text="已到访"
                txt_stauts.setBackgroundColor(Color.parseColor("#E7F1FF"))
                txt_stauts.setTextColor(Color.parseColor("#1677FF"))
            }
            "2" ->{
                txt_stauts.text="未按时到访"
                txt_stauts.setBackgroundColor(Color.parseColor("#FFEFDF"))
                txt_stauts.setTextColor(Color.parseColor("#FF8F1F"))
            }
        }


        NotNullUtils.setText(txt_name, data.name)
        // Both times must parse with this full pattern; the second formatter drops year and clock
        // time for the displayed window.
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
            // Formatting now drops milliseconds, so an end time parsing to T ms still counts as
            // current at T+400 because both strings match; from T+1000 the row switches to
            // re-invite.
            val currentTimeStr = simpleDateFormat.format(currentTimeMillis)
            // Outside the visit window or visit missed: offer to invite again instead of sharing
            if (timestampStart > currentTimeMillis && !currentTimeStr.equals(data.visitTimeStart) ||
                    timestampEnd < currentTimeMillis && !currentTimeStr.equals(data.visitTimeEnd)|| ("2".equals(data.visitStatus))) {
                // Status 2 lands here even inside the window, so a missed visit offers a new
                // invitation rather than a share link.
                txt_share.text="再次邀请"
                txt_share.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(it: View) {
                        // The safe call makes the button do nothing when no listener is
                        // registered; adapterPosition is read at click time, so it follows moves
                        // since binding and is RecyclerView.NO_POSITION if the row is being
                        // removed.
                        mOnCommonItemClickListener?.apply {
                            onItemClick(DEFAULT_ID,holder.adapterPosition)
                        }
                    }
                })
            } else {
                txt_share.text="分享"
                txt_share.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Appends the signed-in user's id as a customerID parameter; the !! throws
                        // if readUserVo returns null.
                        val url = data.shareUrl + String.format("&customerID=%1\$s",
                                UserInfoManager.getInstance().readUserVo()!!.id)
                        // The payload pairs a fixed greeting followed by the visit address as
                        // title with a fixed invitation sentence as content and the
                        // customer-tagged link.
                        var obj = JsonObject()
                        obj["type"] = "link"
                        obj["title"] = "Hi，欢迎你来"+data.address
                        obj["content"] = "点开此链接，助您方便到达，轻松通行"
                        obj["url"] =url
                        // The cast requires the adapter to have been built with an Activity
                        // context, otherwise the click throws ClassCastException.
                        ShareHelper.picker(mContext as Activity, GsonUtil.getJsonObject(obj), CallBackUtil.buildDefaultCallback(-1))
                    }
                })
            }
        } catch (e: ParseException) {
            // A parse failure leaves the time label and the share button's text and handler as the
            // recycled view held them; the reappoint handler below is still wired because it sits
            // outside the try.
            e.printStackTrace()
        }

        getViewById<View>(holder, R.id.txt_reappoint).setOnClickListener (object :View.OnClickListener{
            override fun onClick(it: View?) {
                val intent = Intent(mContext,VisitorActivity::class.java)
                // The cast needs the entity to be Serializable, or the click throws
                // ClassCastException.
                intent.putExtra("AppointmentVOS", data as Serializable)
                mContext.startActivity(intent)
            }
        })
    }
}
