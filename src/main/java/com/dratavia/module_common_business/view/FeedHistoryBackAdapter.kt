/*
 * Binds each feedback history record into a recycled row. The row shows the question, a status
 * badge whose text, border drawable and color depend on whether a reply exists, the reply only for
 * replied records, and the creation time. It also builds a row of square screenshot thumbnails at
 * bind time from a semicolon-separated list of image addresses loaded through Glide.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.FeedHistoryEntity

class FeedHistoryBackAdapter(context: Context, list: List<FeedHistoryEntity>, resource: Int) :
    BaseAdapter<FeedHistoryEntity>(context, list, resource) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]

        val txtQuestion = getViewById(holder, R.id.txt_question) as TextView
        val txtStatus = getViewById(holder, R.id.txt_status) as TextView
        val txtAnswer = getViewById(holder, R.id.txt_answer) as TextView
        val txtTips2 = getViewById(holder, R.id.txt_tips2) as TextView
        val txtTime = getViewById(holder, R.id.txt_time) as TextView
        val llContainer = getViewById(holder, R.id.ll_container) as LinearLayout

        txtQuestion.text = data.advice
        // Status 0 hides the answer and its label, and status 1 shows them and fills in the reply.
        // Other values set nothing here, so the row keeps what an earlier bind left.
        when (data.status) {
            0 -> {
                txtStatus.text = "未回复"
                txtStatus.background =
                    ContextCompat.getDrawable(mContext, R.drawable.common_bg_round_stroke_red_5)
                txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_smart_red))
                txtAnswer.visibility = View.GONE
                txtTips2.visibility = View.GONE
            }
            1 -> {
                txtStatus.text = "已回复"
                txtStatus.background =
                    ContextCompat.getDrawable(mContext, R.drawable.common_bg_round_stroke_blue_5)
                txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_shit_blue))
                txtAnswer.visibility = View.VISIBLE
                txtTips2.visibility = View.VISIBLE
                txtAnswer.text = data.replyContent
            }
        }

        if (!TextUtils.isEmpty(data.screenShot)) {
            llContainer.visibility = View.VISIBLE
            // Rows are recycled, so thumbnails from a previous binding are cleared before new
            // cards are added.
            llContainer.removeAllViews()
            val tempArray = data.screenShot?.split(";")
            tempArray?.forEachIndexed { index, s ->
                val cv = CardView(mContext)
                val ratio = 1
                // Three cards share the screen width minus 23dp on each side, e.g. a 1080px screen
                // at density 3 gives (1080 − 2×69) / 3 = 314px per card.
                val width =
                    (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 23f) * 2) / 3f
                val lp =
                    LinearLayout.LayoutParams(0, DisplayUtil.dip2px(mContext, 120f))
                lp.width = width.toInt()
                // With ratio 1 the card is square, replacing the 120dp height passed to the
                // constructor.
                lp.height = (ratio * width).toInt()
                cv.layoutParams = lp
                cv.radius = DisplayUtil.dip2px(mContext, 2f).toFloat()

                // Only the second card gets 7dp on both sides, which spaces the three cards apart.
                // lp is the object already set on cv, so these margins still apply when it is laid
                // out.
                if(index == 1){
                    lp.leftMargin = DisplayUtil.dip2px(mContext, 7f)
                    lp.rightMargin = DisplayUtil.dip2px(mContext, 7f)
                }

                val imgPost = ImageView(mContext)
                imgPost.scaleType = ImageView.ScaleType.CENTER_CROP
                imgPost.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                cv.addView(imgPost)
                llContainer.addView(cv)

                // The default background shows while each image loads and stays there if loading
                // fails.
                Glide.with(mContext)
                    .load(s)
                    .apply(RequestOptions().placeholder(R.drawable.default_bg).error(R.drawable.default_bg))
                    .into(imgPost)
            }
        } else {
            llContainer.visibility = View.GONE
        }

        txtTime.text = data.gmtCreate
    }
}
