/*
 * Binds one homepage widget to a card with a title, a subtitle, a hidden divider and a nested
 * RecyclerView that shows the widget's content items as a two-column grid. onCreateViewHolder
 * inflates the plain-text card layout. onBindViewHolder sets the texts, sets up the grid and hands
 * the widget's content list to PlainTextCellAdapter. The adapter binds each cell's image and
 * title. A tap on a cell calls goLink for that cell, then reports a click event tagged WLF005.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_wlf_005_cell.view.*

/**
 * description: 主页面栏目 WLF005
 */
class MainHomepageCommonWLF005Binder(activity: Activity) :
    BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {

        val recyclerView = holder.itemView._cells

        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)

        holder.itemView._title.text = item.locationDescription
        holder.itemView._subTitle.text = item.recommendationSubheading

        // Each bind installs a new two-column GridLayoutManager, so a recycled holder never keeps
        // the layout manager of an earlier bind.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
        holder.itemView._line.visibility = View.INVISIBLE
        // Item decorations stack up on a RecyclerView, and this holder is rebound many times. The
        // count check keeps at most one decoration, so the gaps do not grow with each rebind.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 2, 8, 12))
        }

        val recyclerEntityList = item.recommendationContentResponseDTOList
        // A null or empty list ends the bind here, after title and subtitle are set and the old
        // adapter is cleared.
        if (recyclerEntityList.isNullOrEmpty()) {
            recyclerView.adapter = null
            return;
        }
        // A new adapter is built on each bind from the current list, and every cell uses the
        // WLF005 cell layout.
        val adapter = PlainTextCellAdapter(mActivity, recyclerEntityList, R.layout.common_item_wlf_005_cell)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }
    class PlainTextCellAdapter(
        context: Context,
        list: List<CellWidgetEntity>,
        layout: Int
    ) :
        BaseAdapter<CellWidgetEntity>(context, list, layout) {

        /**
         * The row at position reads mDatas[position]. The listener is set again on each bind, so a
         * recycled row's tap always targets the entry shown now.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            holder.itemView.img_cell.loadRoundImage(mContext, data.imgUrl, 14)
            holder.itemView.txt_cell_title.text = data.title

            holder.itemView.setOnClickListener {

                // Navigation runs first, and the analytics event is sent after it in the same tap.
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF005")
            }
        }
    }
}
