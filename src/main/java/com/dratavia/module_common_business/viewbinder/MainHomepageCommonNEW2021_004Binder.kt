/*
 * Binds a homepage widget that shows a title and a horizontally scrolling grid of applets, three
 * rows per column, inside an AutoPollRecyclerView. onBindViewHolder copies the widget's applet
 * list into a CellAppletAdapter, sets a three-span horizontal GridLayoutManager and adds the gap
 * decoration once. It then calls start() and registers an auto-click listener that logs a
 * NEW2021-004 event and opens the /miniAppList page. The adapter reports Integer.MAX_VALUE items
 * and maps each position back onto the real list by modulo, so the applets repeat without end.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.MultiHorizontalCellGapLineGridItemDecoration
import com.dratavia.module_common_business.view.AutoPollRecyclerView
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_004.view.*
import kotlinx.android.synthetic.main.common_item_new2021_004.view.*

import java.util.ArrayList

/**
 * 常用应用
3个轮播一组
集团应用NEW2021-004
 */
class MainHomepageCommonNEW2021_004Binder(activity: Activity) :
    BaseItemViewBinder<
            MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity,
            RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_home_new2021_004,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        //集团应用
        val data = item.recommendationContentResponseDTOList
        val applet = item.recommendationInfoList
        holder.itemView.txt_title.text = item.locationDescription
        // With no applets the title is still set, the list drops its previous adapter and is
        // not started.
        if (applet.isNullOrEmpty()) {
            holder.itemView.rl_applet.adapter = null
            return
        }

        holder.itemView.rl_applet.apply {
            // The applets are copied into a new list for the adapter, and clear() runs on that
            // freshly created list, so it empties nothing.
            val tempList = ArrayList<MainHomepageEntity.WidgetTotalEntity.CellAppletEntity>().apply {
                clear()
                addAll(applet)
            }

            val adapter = CellAppletAdapter(
                mActivity,
                tempList,
                R.layout.common_item_new2021_004
            )

            // In a horizontal grid the spans are rows, so positions 0, 1 and 2 fill the first
            // column and position 3 starts the second; the override only defers to the superclass.
            val layoutManager = object : GridLayoutManager(mActivity, 3, GridLayoutManager.HORIZONTAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    return super.canScrollHorizontally()
                }
            }
            // A recycled holder keeps the decorations from earlier binds, so this check stops
            // another gap decoration from being stacked on every rebind.
            if (this.itemDecorationCount == 0)
                this.addItemDecoration(
                    MultiHorizontalCellGapLineGridItemDecoration(
                        mActivity,
                        3,
                        12,
                        12,
                        30
                    )
                )
            this.layoutManager = layoutManager
            this.adapter = adapter
            adapter.notifyDataSetChanged()

            // start() is called on every bind that has applets, after the adapter and layout
            // manager are in place.
            this.start()
            this.setOnAutoClickListener(object : AutoPollRecyclerView.OnAutoClickListener {
                override fun onAutoClick() {
                    CommonBusinessUtils.umengClickParamEvent(
                        mActivity,
                        "function_click",
                        "name",
                        "NEW2021-004"
                    )
                    CommonBusinessUtils.navigatorVirtualWeb(
                        mActivity,
                        "/miniAppList",
                        true,
                        true,
                        null
                    )
                }

            })
        }
    }

    class CellAppletAdapter(
        context: Context,
        list: List<MainHomepageEntity.WidgetTotalEntity.CellAppletEntity>,
        layout: Int
    ) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellAppletEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // mDatas is never empty here, because the binder returns before creating an adapter
            // for an empty list; with four applets, position 9 shows 9 % 4 = 1, the second applet.
            val data = mDatas[position % mDatas.size]
            holder.itemView.apply {
                txt_applet.text = data.applyName

                img_applet.loadNetUrl(mContext, data.applySmallImg, RequestOptions())
            }

        }

        /**
         * The near-endless count is what lets the grid keep scrolling, and the modulo in
         * onBindViewHolder turns every position into a real entry.
         */
        override fun getItemCount(): Int {
            return Integer.MAX_VALUE
        }
    }

}
