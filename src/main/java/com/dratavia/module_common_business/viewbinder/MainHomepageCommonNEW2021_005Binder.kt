/*
 * Binds one homepage widget: a title, a horizontal list of up to three colored topic cells and up
 * to two extra topic rows below it, all taken from the first five entries of the widget's
 * recommendation list. onBindViewHolder picks how many entries go to the list and how many to the
 * rows. PlainTextCellAdapter then styles each list cell by its position. Cells and rows open their
 * entry through CommonBusinessUtils.goLink and log the same "NEW2021-005" click event.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.loadRoundImage
import com.noober.background.drawable.DrawableCreator
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_005.view.*
import kotlinx.android.synthetic.main.common_item_new2021_005.view.*

class MainHomepageCommonNEW2021_005Binder(activity: Activity) :
        BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        // Inflated without attaching to parent, because the RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.common_binder_main_home_new2021_005, parent, false)
        return RecyclerViewBaseViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val data = item.recommendationContentResponseDTOList
        holder.itemView.txt_title.text = item.locationDescription
        // An empty or null list returns after the title is set, the list emptied and the topic
        // rows hidden.
        if (data.isNullOrEmpty()) {
            holder.itemView._cells.adapter = null
            holder.itemView.rl_topic1.visibility = View.GONE
            holder.itemView.rl_topic2.visibility = View.GONE
            return
        }
        if (data.size < 1) return
        // Only the first five entries are ever shown. With eight entries, tempList holds entries 0
        // to 4 and the rest are dropped.
        var tempList: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity> = if (data.size <= 5) data else data.subList(0, 5)

        // A new horizontal layout manager is set on each bind, so a recycled holder never keeps
        // one from earlier data.
        holder.itemView._cells.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        // With three or fewer entries, all of them go to the list and both topic rows are hidden.
        // With four or five, the first three fill the list and the rest go to the rows.
        var adapter = if (tempList.size <= 3) {
            holder.itemView.rl_topic1.visibility = View.GONE
            holder.itemView.rl_topic2.visibility = View.GONE
            PlainTextCellAdapter(mActivity, tempList, R.layout.common_item_new2021_005)
        } else {
            val adapter = PlainTextCellAdapter(mActivity, tempList.subList(0, 3), R.layout.common_item_new2021_005)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_dratavia_green))
            // The leading hot count is colored green. For example, hot "128" gives "128人正在参与" with
            // characters 0 to 3 green. A null hot gives a zero-length span, so nothing is colored.
            var spannableString = SpannableString(data[3].hot + "人正在参与")
            spannableString.setSpan(colorSpan, 0, data[3].hot?.length ?: 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            holder.itemView.txt_count1.text = spannableString
            // Five entries show both rows, with entries 3 and 4. Four entries show only row 1,
            // with entry 3. txt_count1 is set above in both cases.
            if (tempList.size > 4) {
                holder.itemView.rl_topic1.visibility = View.VISIBLE
                holder.itemView.rl_topic2.visibility = View.VISIBLE
                holder.itemView.txt_topic_title1.text = "#${data[3].title}"
                holder.itemView.txt_topic_title2.text = "#${data[4].title}"
                // In the five-entry case, images load through loadRoundImage with 50 as the last
                // argument. The four-entry branch below uses loadNetUrl with default
                // RequestOptions instead.
                holder.itemView.img_1.loadRoundImage(mActivity, data[3].imgUrl, 50)
                holder.itemView.img_2.loadRoundImage(mActivity, data[4].imgUrl, 50)
                // The same span object is set on a second string, again covering only the length
                // of that entry's hot value.
                spannableString = SpannableString(data[4].hot + "人正在参与")
                spannableString.setSpan(colorSpan, 0, data[4].hot?.length ?: 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.itemView.txt_count2.text = spannableString
            } else {
                holder.itemView.rl_topic1.visibility = View.VISIBLE
                holder.itemView.rl_topic2.visibility = View.GONE
                holder.itemView.txt_topic_title1.text = "#${data[3].title}"
                holder.itemView.img_1.loadNetUrl(mActivity, data[3].imgUrl, RequestOptions())
            }

            adapter
        }
        holder.itemView._cells.adapter = adapter
        // Listeners are replaced on every bind, so a recycled holder opens the current widget's
        // entries. Indexes 3 and 4 of data match tempList, because tempList is a prefix of data.
        // Rows hidden by the branches above cannot be clicked.
        holder.itemView.rl_topic1.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, data[3])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-005")
        }
        holder.itemView.rl_topic2.setOnClickListener {
            CommonBusinessUtils.goLink(mActivity, data[4])
            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-005")
        }

    }

    // Receives at most three cells from the binder, so only positions 0 to 2 are styled.
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>,
                               layout: Int) :
            BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            // Any position outside 0 to 2 would keep a null background and the default blue title
            // color.
            var backgroundDraw: Drawable? = null
            var titleColor: Int = Color.parseColor("#169DF6")
            // Each position has its own pair of light fill and title color, on an 18dp rounded
            // background.
            when (position) {
                0->{
                    backgroundDraw = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtil.dip2px(mContext, 18f).toFloat())
                            .setSolidColor(Color.parseColor("#EBF9FE"))
                            .build()
                    titleColor = Color.parseColor("#169DF6")

                }
                1 -> {
                    backgroundDraw = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtil.dip2px(mContext, 18f).toFloat())
                            .setSolidColor(Color.parseColor("#FFFFF7DB"))
                            .build()
                    titleColor = Color.parseColor("#FFF47A05")
                }
                2 -> {
                    backgroundDraw = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtil.dip2px(mContext, 18f).toFloat())
                            .setSolidColor(Color.parseColor("#FFFEF2F2"))
                            .build()
                    titleColor = Color.parseColor("#FFE84F4F")
                }
            }
            // Only the third cell gets a 12dp end margin. Other positions reset it to 0, so a
            // recycled view that was the third cell does not keep that margin.
            if (position == 2) {
                val lp = holder.itemView.root.layoutParams as ViewGroup.MarginLayoutParams
                lp.marginEnd = DisplayUtil.dip2px(mContext, 12f)
            } else {
                val lp = holder.itemView.root.layoutParams as ViewGroup.MarginLayoutParams
                lp.marginEnd = 0
            }
            holder.itemView.root.background = backgroundDraw
            holder.itemView.txt_main_title.text = "#" + data.title
            // The cell shows the same "people taking part" suffix as the topic rows below the
            // list, but without the green span.
            holder.itemView.txt_sub_title.text = data.hot + "人正在参与"
            holder.itemView.txt_main_title.setTextColor(titleColor)
            holder.itemView.txt_sub_title.setTextColor(titleColor)

            // Each cell opens its own entry and logs the same event name as the topic rows.
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "NEW2021-005")
            }
        }


    }

}
