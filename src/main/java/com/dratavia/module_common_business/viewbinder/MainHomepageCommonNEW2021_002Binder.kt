/*
 * Binds a homepage widget into a two-column grid held by a nested RecyclerView. Each bind sets a
 * new GridLayoutManager and adds the gap decoration only when none is present. It then builds a
 * fresh PlainTextCellAdapter over the widget's recommendation list, or clears the adapter when
 * that list is null or empty. The nested adapter fills each cell with a rounded image, a title and
 * a subheading. On click it opens the cell's link and logs a function_click event with the fixed
 * name NEW2021-002.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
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
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_002.view.*
import kotlinx.android.synthetic.main.common_item_new2021_002.view.*

class MainHomepageCommonNEW2021_002Binder(
        activity: Activity
) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_002, parent, false))
    }

    override fun onBindViewHolder(
            holder: RecyclerViewBaseViewHolder,
            item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
    ) {
        val cells = holder.itemView._cells
        // A new two-column manager is set on every bind, replacing whatever a recycled holder
        // carried.
        cells.layoutManager = GridLayoutManager(mActivity, 2)
        // Add the decoration only once so rebinding does not stack gaps
        if (cells.itemDecorationCount == 0) {
            // The decoration gets the same span count as the layout manager, 2, plus two values of
            // 12.
            cells.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 2, 12, 12))
        }
        val data = item.recommendationContentResponseDTOList
        // With no entries the old adapter is cleared, so a recycled holder shows no cells from an
        // earlier item.
        if (data.isNullOrEmpty()) { cells.adapter = null; return }
        // The whole list goes to the adapter, so every entry shows and rows fill two at a time;
        // five entries give three rows, with one cell in the last.
        val adapter = PlainTextCellAdapter(mActivity, data, R.layout.common_item_new2021_002)
        cells.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    class PlainTextCellAdapter(
            context: Context,
            list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>,
            layout: Int
    ) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        /**
         * Entries are read from mDatas and the context from mContext, both supplied by
         * BaseAdapter.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.img_apply.loadRoundImage(mContext, data.imgUrl, 7)
            holder.itemView.txt_main_title.text = data.title
            holder.itemView.txt_sub_title.text = data.subheading
            // The listener is set again on every bind and captures this position's entry, so a
            // reused cell opens its current entry's link. The event name stays fixed whatever the
            // widget's styleNo.
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "NEW2021-002")
            }
        }
    }

}
