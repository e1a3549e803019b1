/*
 * Shows one homepage widget as a two-column grid of image cards with no title. Each
 * onBindViewHolder sets a two-span GridLayoutManager and adds a MultiGapLineGridItemDecoration
 * only if the list has no decoration yet. It then builds a new PlainTextCellAdapter from the
 * widget's recommendation list. The adapter fills each card with a rounded background image, a
 * title and two subtitles. Clicking a card opens its link and logs a click event tagged WLF002.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_no_title_list.view.*
import kotlinx.android.synthetic.main.common_item_wlf_002_cell.view.*

class MainHomepageCommonWLF002Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_no_title_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val list = holder.itemView._cells
        //水平布局
        list.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        //网格布局 每行2个
        list.layoutManager = GridLayoutManager(mActivity, 2)
        // Holders are reused across binds, so the decoration is added only on the first bind.
        // Adding it on every bind would stack decorations, and their offsets would add up.
        if (list.itemDecorationCount == 0) {
            list.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 2, 8, 12))
        }
        val data = item.recommendationContentResponseDTOList
        // An empty list clears any adapter from a previous bind and returns early.
        if (data.isNullOrEmpty()) { list.adapter = null; return }

        // A new adapter on each bind ties the cells to this widget's list, not to the list the
        // recycled holder showed before.
        val mAdapter = PlainTextCellAdapter(mActivity, data!!, R.layout.common_item_wlf_002_cell)
        list.adapter = mAdapter
        //重新加载
        mAdapter.notifyDataSetChanged()
    }

    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int)
        : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.img_bg.loadRoundImage(mContext, data.imgUrl,4)
            holder.itemView.txt_cell_title.text = data.title
            // The first subtitle view gets subheadingTwo and the second gets subheading, so the
            // fields appear in the reverse of their name order.
            holder.itemView.txt_cell_subTitle1.text = data.subheadingTwo
            holder.itemView.txt_cell_subTitle2.text = data.subheading
            // The listener captures this card's entry, and each click opens that entry and logs
            // the WLF002 click event.
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF002")
            }
        }
    }
}
