/*
 * Binds a home-page widget entity into a card that shows a title, a subtitle and a three-column
 * grid of image cells, each drawn with the common_item_wlf_009_cell layout. onBindViewHolder fills
 * the header, then builds a PlainTextCellAdapter over the widget's cell list. That adapter sets
 * each cell's image, title, subtitle and tag background, plus a click action that opens the cell's
 * link and logs a click event tagged WLF009. The decoration is added only once per RecyclerView,
 * while the layout manager and adapter are replaced on every bind.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.noober.background.drawable.DrawableCreator
import kotlinx.android.synthetic.main.common_binder_main_home_plain_text.view.*
import kotlinx.android.synthetic.main.common_item_wlf_009_cell.view.*

/**
 * 类名：*定制卡片
 */
class MainHomepageCommonWLF009Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        // attachToRoot is false because the RecyclerView attaches the holder's view itself.
        val view = inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false)
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val rootView = holder.itemView
        //标题上边的线
        rootView._line.visibility = View.INVISIBLE

        // The grid manager is replaced on each bind, which drops the one set by any earlier bind
        // of this recycled view.
        rootView._cells.layoutManager = GridLayoutManager(mActivity, 3)
        // Adding the decoration only when none exists stops repeated binds of a recycled card from
        // stacking offsets and widening the gaps.
        if (rootView._cells.itemDecorationCount == 0) {
            rootView._cells.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 3, 10, 0))
        }
        rootView._title.text = item.locationDescription
        rootView._subTitle.text = item.recommendationSubheading
        val contentEntities = item.recommendationContentResponseDTOList
        // An empty or null list clears any adapter from a previously bound widget and returns
        // early.
        if (contentEntities == null || contentEntities.isEmpty()) {
            rootView._cells.adapter = null
            return
        }
        // A fresh adapter over this widget's cells means a recycled card never shows the previous
        // item's cells.
        val adapter = PlainTextCellAdapter(mActivity, contentEntities, R.layout.common_item_wlf_009_cell)
        rootView._cells.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Plain Text Cell
     */
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = mDatas[position]
            // The tag background is rebuilt for each cell, with all four corners at 2dp converted
            // to pixels for the screen's density. Unlike the tag, the subtitle gets no custom
            // background here.
            val tagBg = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat())
                    .setSolidColor(Color.parseColor("#FF6010"))
                    .build()
            val rootView = holder.itemView
            rootView._tag.background = tagBg
            rootView.img_cell.loadRoundImage(mContext, bean.imgUrl, 14)
            rootView.txt_cell_title.text = bean.title
            rootView.txt_cell_subtitle.text = bean.subheading
            // The listener is reset on each bind so a recycled cell uses its current bean. The
            // link opens first and the click is logged afterwards.
            rootView.setOnVoidFastClickListener {
                CommonBusinessUtils.goLink(mContext, bean)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click","name", "WLF009")
            }
        }
    }


}
