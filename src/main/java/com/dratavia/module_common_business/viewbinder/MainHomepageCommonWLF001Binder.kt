/*
 * Shows a titled grid of image cells for one homepage widget, three cells per row.
 * onBindViewHolder sets the title and subtitle and zeroes the start and end margins of the cell
 * RecyclerView. For a non-empty list it also picks the bottom margin from the cell count and
 * installs a new PlainTextCellAdapter built from the widget's recommendation list. The adapter
 * shows or hides divider lines by position. Clicking a cell opens its link and logs a click event
 * tagged WLF001.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_nine_small_pic_cell.view.*

//带标题的九宫格 单张图片
class MainHomepageCommonWLF001Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val list = holder.itemView.findViewById<RecyclerView>(R.id._cells)

        holder.itemView._title.text = item.locationDescription
        holder.itemView._subTitle.text = item.recommendationSubheading
        //九宫格 每行三个图片
        list.layoutManager = GridLayoutManager(mActivity, 3)
        //单图片模块 去除左右 margin
        val lp = holder.itemView._cells.layoutParams as RelativeLayout.LayoutParams
        lp.marginStart = 0
        lp.marginEnd = 0
        val data = item.recommendationContentResponseDTOList
        // An empty list clears the adapter before returning, so a recycled holder shows no cells
        // from an earlier item.
        if (data.isNullOrEmpty()) {
            list.adapter = null
            return
        } else {
            //处理margin
            when {
                // One to three cells fit in a single row, so no bottom margin is kept. Five cells,
                // for example, take two rows and get 12dp converted to pixels.
                data.size <= 3 -> lp.bottomMargin = 0
                else -> lp.bottomMargin = DisplayUtil.dip2px(mActivity, 12f)
            }
            // Assigning the params again makes the view apply the changed margins.
            holder.itemView._cells.layoutParams = lp
            val mAdapter = PlainTextCellAdapter(mActivity, data!!, R.layout.common_item_nine_small_pic_cell)
            list.adapter = mAdapter
        }
    }

    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int)
        : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        /**
         * Position p falls in column p mod 3, so (p + 1) % 3 == 0 marks the last column. For
         * example, positions 2 and 5 hide their _column line, and every other position shows it.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions 0 to 2 make up the first row. With exactly three cells, for example, all
            // three hide _row.
            if (mDatas.size <= 3) {
                //不超过3个时 第一行隐藏横线
                when {
                    position <= 2 -> holder.itemView._row.visibility = View.GONE
                    else -> holder.itemView._row.visibility = View.VISIBLE
                }
            }

            when {
                (position + 1) % 3 == 0 -> holder.itemView._column.visibility = View.GONE
                else -> holder.itemView._column.visibility = View.VISIBLE
            }

            val data = mDatas[position]
            holder.itemView.img_cell.loadRoundImage(mContext, data.imgUrl, 5)
            holder.itemView.txt_cell_title.text = data.title
            holder.itemView.txt_cell_subtitle.text = data.subheading
            // The listener captures the entry for this position, so when the holder is rebound for
            // another position the listener is replaced with that position's entry.
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF001")
            }
        }
    }
}
