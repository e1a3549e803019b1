/*
 * Shows one homepage widget as a header (title and subtitle) above a two-column grid of cells,
 * each with a rounded image, a title and a subheading. The flow matches the WLF003 binder: the
 * shared plain-text layout is inflated once, and every bind resets the layout manager, hides the
 * divider line and adds the grid decoration only once. It then swaps in a new adapter over the
 * widget's cell list. Tapping a cell follows its link and logs a click event tagged WLF004.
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
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_wlf_004_cell.view.*

/**
 * 首页-公共-布局ID布局ID为WLF004
 */
class MainHomepageCommonWLF004Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val list = holder.itemView._cells
        list.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        with(holder.itemView._title) {
            text = item.locationDescription
        }
        with(holder.itemView._subTitle) {
            text = item.recommendationSubheading
        }
        // This two-span grid is the manager the list ends up with; its span count must match the 2
        // given to the decoration below.
        list.layoutManager = GridLayoutManager(mActivity, 2)
        // INVISIBLE keeps the line's space, so the header height stays the same as in layouts that
        // show the line.
        holder.itemView._line.visibility = View.INVISIBLE
        // add divider
        if (list.itemDecorationCount == 0) {
            list.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 2, 8, 8))
        }
        val data = item.recommendationContentResponseDTOList
        // If the cell list is null or empty, the old adapter is cleared and binding stops.
        if (data.isNullOrEmpty()) { list.adapter = null; return }
        // This PlainTextCellAdapter is the one nested in this class, not the WLF003 one, and it
        // inflates the WLF004 cell layout with image and subheading views.
        val adapter = PlainTextCellAdapter(mActivity, data, R.layout.common_item_wlf_004_cell)
        list.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            with(holder.itemView) {
                // The cell's imgUrl is loaded into img_cell through the loadRoundImage extension,
                // with 14 passed as its last argument.
                img_cell.loadRoundImage(mContext, data.imgUrl, 14)
                txt_cell_title.text = data.title
                txt_cell_subTitle.text = data.subheading
                // Each bind replaces the cell's click listener, so a recycled cell view always
                // acts on the entity at its current position.
                setOnClickListener {
                    CommonBusinessUtils.goLink(mContext, data)
                    CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF004")
                }
            }
        }
    }
}
