/*
 * Renders a homepage widget as a titled section with a vertical list of activity cells.
 * onCreateViewHolder inflates the section layout. onBindViewHolder hides the title's colored line,
 * removes its top margin, writes the title and subheading, and passes the widget's content list to
 * a new PlainTextCellAdapter. That adapter binds each cell with a rounded image, a trimmed title,
 * a deadline line, label chips, a divider and an official tag. Tapping a cell opens its link and
 * then logs a click event.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.noober.background.drawable.DrawableCreator

/**
 * 描述: 纯文字模块，展示标题。如活动
 */
class MainHomepageCommonWLF0010Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val root = inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false)
        return RecyclerViewBaseViewHolder(root)
    }

    /**
     * The title, subheading and layout manager are written on every bind, so a recycled holder
     * never keeps text from an earlier item.
     */
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        //去掉标题上颜色线条
        holder.itemView.findViewById<View>(R.id._line).visibility = View.INVISIBLE
        val recy_cells = holder.itemView.findViewById<RecyclerView>(R.id._cells)
        recy_cells.layoutManager = LinearLayoutManager(mActivity)
        holder.itemView.findViewById<TextView>(R.id._title).text = item.locationDescription
        val subTitle = holder.itemView.findViewById<TextView>(R.id._subTitle)
        subTitle.text = item.recommendationSubheading

        //修改标题和列表距离
        val viewLine = holder.itemView.findViewById<View>(R.id._line)
        // The cast needs _line's parent to be a RelativeLayout; any other parent makes it throw
        // ClassCastException. The params are assigned back after the change so the new margin
        // takes effect.
        val lp = viewLine.layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = 0
        viewLine.layoutParams = lp

        // 数据处理
        val contentResponseDTOList = item.recommendationContentResponseDTOList
        // With no cells the adapter is cleared before returning, so a recycled holder shows no
        // cells from an earlier item.
        if (contentResponseDTOList.isNullOrEmpty()) {
            recy_cells.adapter = null
            return
        }
        // A new adapter is built on each bind from the current item's list, so rows from the
        // previous item are replaced rather than merged.
        val cellAdapter = PlainTextCellAdapter(mActivity, contentResponseDTOList, R.layout.common_item_wlf_0010_cell)
        recy_cells.adapter = cellAdapter
        cellAdapter.notifyDataSetChanged()
    }

    /**
     * 图文介绍列表数据适配器
     */
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            //加载圆角图片
            val data = mDatas[position]
            val img_cell = holder.itemView.findViewById<ImageView>(R.id.img_cell)
            // The image is loaded from imgUrl through the loadRoundImage extension, passing 4 as
            // its last argument.
            img_cell.loadRoundImage(mContext, data.imgUrl, 4)
            // A null title leaves the TextView with null text, which shows as empty; otherwise the
            // surrounding whitespace is removed.
            holder.itemView.findViewById<TextView>(R.id.txt_cell_title).text = data.title?.trim()
            holder.itemView.findViewById<TextView>(R.id.txt_cell_time_desc).text = "报名截止时间：${data.activityEndTime}"

            // The handler opens the cell's link first and then logs the "function_click" event
            // tagged "WLF010".
            holder.itemView.setOnVoidFastClickListener {
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF010")
            }

            // Rows without labels hide the container; rows with labels show it again, so a
            // recycled row does not keep labels hidden.
            if (data.labels.isNullOrEmpty()) { holder.itemView.findViewById<LinearLayout>(R.id._labels).visibility = View.GONE }
            else {
                // Labels are split only on the full-width comma "，". For example, "热门，免费" gives
                // two chips, while "a,b" stays one chip.
                val labels = data.labels?.split("，")
                if (labels.isNullOrEmpty()) { holder.itemView.findViewById<LinearLayout>(R.id._labels).visibility = View.GONE }
                else {
                    holder.itemView.findViewById<LinearLayout>(R.id._labels).visibility = View.VISIBLE
                    // Old chips are removed before new ones are added, so a recycled row does not
                    // pile up labels from earlier binds.
                    holder.itemView.findViewById<LinearLayout>(R.id._labels).removeAllViews()
                    labels.forEach { label ->
                        val layout = TextView(mContext)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The 10dp end margin is converted to pixels, but setPadding takes raw
                        // pixels, so the 5px padding does not scale with screen density.
                        params.marginEnd = DisplayUtil.dip2px(mContext, 10f)
                        layout.setPadding(5, 5, 5, 5)
                        layout.layoutParams = params
                        layout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                        layout.text = label
                        layout.setTextColor(Color.parseColor("#FFFF6010"))
                        val mDrawable = DrawableCreator.Builder()
                            .setCornersRadius(DisplayUtil.dip2px(mContext, 2f).toFloat())
                            .setSolidColor(Color.parseColor("#FFFFECE3")).build()
                        layout.background = mDrawable
                        holder.itemView.findViewById<LinearLayout>(R.id._labels).addView(layout)
                    }
                }
            }

            //最后一条数据不显示分割线
            holder.itemView.findViewById<View>(R.id._line).visibility = if (position == mDatas.size - 1) View.INVISIBLE else View.VISIBLE

            // The check is an exact, case-sensitive match, so null, "yes" or any other value hides
            // the tag.
            holder.itemView.findViewById<TextView>(R.id._tag).visibility = if ("YES" == data.isOfficial) View.VISIBLE else View.GONE
        }
    }
}
