/*
 * Binds a home-page widget entity into a card that shows a title, a subtitle and a three-column
 * grid of image cells. onCreateViewHolder inflates the card, then onBindViewHolder fills the
 * header from the widget and hands the widget's cell list to a new PlainTextCellAdapter. That
 * adapter binds each cell's image, title, subheading, two rounded backgrounds and a click action.
 * The grid manager is replaced on every bind, but the item decoration is added only once per
 * RecyclerView. Clicking a cell opens its link and then logs a click event tagged WLF008.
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
import kotlinx.android.synthetic.main.common_item_six_small_pic_cell.view.*

/**
 * 类名：wlf008定制卡片
 */
class MainHomepageCommonWLF008Binder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        // The view is inflated with attachToRoot false because the RecyclerView adds the holder's
        // view to its own hierarchy, and a view that already has a parent cannot be added again.
        val view = inflater.inflate(R.layout.common_binder_main_home_plain_text, parent, false)
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val rootView = holder.itemView
        //标题上边的线
        rootView._line.visibility = View.INVISIBLE

        // A fresh three-column GridLayoutManager is set on every bind, which replaces the manager
        // left on this recycled view by any earlier bind.
        rootView._cells.layoutManager = GridLayoutManager(mActivity, 3)
        // This guard keeps exactly one decoration. Without it, each rebind of a recycled card
        // would add another decoration, its offsets would stack and the gaps would widen every
        // time.
        if (rootView._cells.itemDecorationCount == 0) {
            rootView._cells.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 3, 4, 0))
        }
        rootView._title.text = item.locationDescription
        rootView._subTitle.text = item.recommendationSubheading
        val contentEntities = item.recommendationContentResponseDTOList
        // With no cells the old adapter is cleared before returning, so a recycled view shows no
        // cells of whatever widget it showed before.
        if (contentEntities == null || contentEntities.isEmpty()) {
            rootView._cells.adapter = null
            return
        }
        // A new adapter is built over this widget's own cell list on every bind, so no cells carry
        // over from the item the view showed before.
        val adapter = PlainTextCellAdapter(mActivity, contentEntities, R.layout.common_item_six_small_pic_cell)
        rootView._cells.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Plain Text Cell
     */
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = mDatas[position]
            // Both backgrounds are rebuilt for every cell bind, and their dp radii go through
            // dip2px so the corners scale with screen density. The tag gets three 2dp corners and
            // one 14dp corner, while the subheading background uses two 14dp and two 2dp corners.
            val tagBg = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 14f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat())
                    .setSolidColor(Color.parseColor("#FF6010"))
                    .build()
            val txtSubHeadingBg = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 14f).toFloat(), DisplayUtil.dip2px(mContext, 14f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat(), DisplayUtil.dip2px(mContext, 2f).toFloat())
                    .setSolidColor(Color.parseColor("#66000000"))
                    .build()
            val rootView = holder.itemView
            rootView.img_cell.loadRoundImage(mContext, bean.imgUrl, 14)
            rootView.txt_cell_title.text = bean.title
            rootView.txt_subheading.text = bean.subheading
            rootView.txt_subheading.background = txtSubHeadingBg
            rootView._tag.background = tagBg
            // The listener on the whole cell is replaced on each bind, so a recycled cell acts on
            // its current bean. Navigation runs before the click event is logged.
            rootView.setOnVoidFastClickListener {
                CommonBusinessUtils.goLink(mContext, bean)
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click","name", "WLF008")
            }
        }
    }


}
