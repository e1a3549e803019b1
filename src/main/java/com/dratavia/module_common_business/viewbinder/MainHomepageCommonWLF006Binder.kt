/*
 * Binds one homepage widget to the plain-text card layout, with a title, a subtitle, a hidden
 * divider and a horizontally scrolling row of content cells. onBindViewHolder first zeroes the
 * divider's top margin, then sets up a single horizontal list. If the widget has no content, it
 * clears the adapter and stops. Otherwise it attaches PlainTextCellAdapter with the WLF006 cell
 * layout. Each cell shows an image and a title. A tap calls goLink for that cell and then reports
 * a click tagged WLF006.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_wlf_006_cell.view.*

/**
 * description: 主页面栏目 WLF006
 */
class MainHomepageCommonWLF006Binder(activity: Activity) :
    BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {
        // The cast throws a ClassCastException unless the divider's layout params are
        // RelativeLayout.LayoutParams. The top margin is set to 0 on every bind, not only the
        // first.
        val params=holder.itemView._line.layoutParams as RelativeLayout.LayoutParams
        params.topMargin=0
        val recyclerView = holder.itemView._cells
        // The list is horizontal and not reversed, so cells run left to right in one scrolling row
        // rather than in a grid.
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        holder.itemView._line.visibility = View.INVISIBLE
        holder.itemView._title.text = item.locationDescription
        holder.itemView._subTitle.text = item.recommendationSubheading
        val recyclerEntityList = item.recommendationContentResponseDTOList

        // With no content, only the title and subtitle are bound, and the old adapter is cleared.
        if (recyclerEntityList.isNullOrEmpty()) {
            recyclerView.adapter = null
            return
        }
        // A new adapter is built each bind from the current list, so no cell data carries over
        // from an earlier widget.
        val adapter = PlainTextCellAdapter(mActivity, recyclerEntityList, R.layout.common_item_wlf_006_cell)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    class PlainTextCellAdapter(
        context: Context,
        list: List<CellWidgetEntity>,
        layout: Int
    ) : BaseAdapter<CellWidgetEntity>(context, list, layout) {

        /**
         * Each row binds mDatas[position]. Its click listener is replaced on every bind, so a
         * recycled row always opens the entry it now shows.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            holder.itemView.img_cell.loadRoundImage(mContext, data.imgUrl, 14)
            holder.itemView.txt_cell_title.text = data.title
            holder.itemView.setOnClickListener {
                // goLink runs before the analytics call, so both happen on each tap in that order.
                CommonBusinessUtils.goLink(mContext, data)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "WLF006")
            }
        }
    }
}
