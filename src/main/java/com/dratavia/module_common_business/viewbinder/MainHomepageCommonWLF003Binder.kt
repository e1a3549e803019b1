/*
 * Shows one homepage widget as a header (title, subtitle, hidden divider line) above a
 * three-column grid of plain-text cells. onCreateViewHolder inflates the shared plain-text layout,
 * and onBindViewHolder sets it up again on every bind, because holders are reused across widgets.
 * Each bind builds a new PlainTextCellAdapter over the widget's cell list. Tapping a cell opens
 * its link and logs a click event tagged WLF003.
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
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_plain_text_cell.view.*

/**
 * 首页-公共-布局ID布局ID为WLF003
 */
class MainHomepageCommonWLF003Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val list = holder.itemView._cells
        // A new three-span grid manager is set on every bind; its span count must match the 3
        // passed to the decoration below, or the gaps will not line up with the columns.
        list.layoutManager = GridLayoutManager(mActivity, 3)
        with(holder.itemView._line) {
            // INVISIBLE hides the line but keeps its space in the layout, so the header height
            // does not change.
            visibility = View.INVISIBLE
        }
        with(holder.itemView._title) {
            text = item.locationDescription
        }
        with(holder.itemView._cells) {
            // The cast only works while _cells is a direct child of a RelativeLayout in the
            // inflated layout; any other parent throws ClassCastException here.
            val lp: RelativeLayout.LayoutParams = layoutParams as RelativeLayout.LayoutParams
            lp.bottomMargin = DisplayUtil.dip2px(mActivity, 12f)
            layoutParams = lp
        }
        with(holder.itemView._subTitle) {
            text = item.recommendationSubheading
        }
        holder.itemView._subTitle.text = item.recommendationSubheading

        // add divider
        if (list.itemDecorationCount == 0) {
            list.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 3, 12, 12))
        }

        val data = item.recommendationContentResponseDTOList
        // If the cell list is null or empty, the old adapter is cleared and binding stops here.
        if (data.isNullOrEmpty()) { list.adapter = null; return }
        // A new adapter is built for each bind, so cells from a widget bound earlier to this
        // holder never remain.
        val adapter = PlainTextCellAdapter(mActivity, data, R.layout.common_item_plain_text_cell)
        list.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // Fills one cell from mDatas by adapter position, showing only its title.
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            with(holder.itemView) {
                txt_cell_title.text = data.title
                setOnClickListener {
                    // The whole cell entity goes to goLink, which picks the target from it; the
                    // analytics event is logged after the navigation call.
                    CommonBusinessUtils.goLink(mContext, data)
                    CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF003")
                }
            }
        }
    }
}
