/*
 * Each bind rebuilds both the pager adapter and the tab navigator from the item's cells, so a
 * rebound holder shows the new item's tabs and pages. ViewPagerHelper ties the pager to the
 * indicator, and a tap on a tab sets the pager's current item directly. A null cell list gives
 * zero tabs and zero pages.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.ListContentFragment
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.view.CustomViewPager
import com.dratavia.module_common_business.view.ListTabIndicatorTitleView
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_007.view.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 列表资讯 NEW2021-007: one tab per cell, each page a ListContentFragment listing the cell's inner
 * items; the pager takes the height of the page shown. Pages are child fragments of mFragment.
 */
class MainHomepageCommonNEW2021_007Binder(activity: Activity, var mFragment: Fragment) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val view = inflater.inflate(R.layout.common_binder_main_home_new2021_007, parent, false)
        // Fragments of the pages are placed by the pager's id, so each pager needs its own (found again by its tag).
        view.vp_list.apply { id = View.generateViewId(); tag = "vp_list" }
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val cells = item.recommendationContentResponseDTOList ?: emptyList()
        holder.itemView.txt_title.text = item.locationDescription
        // The pager is found by its tag because its id from onCreateViewHolder is replaced on
        // every bind.
        val pager = holder.itemView.findViewWithTag<CustomViewPager>("vp_list")
        // FragmentPagerAdapter names its fragments after the container id and the position. A
        // fresh id therefore makes the fragment manager create new pages for the new data instead
        // of reattaching the pages from an earlier bind.
        pager.id = View.generateViewId()
        // The pages use mFragment's child fragment manager, so they follow that fragment's
        // lifecycle.
        pager.adapter = object : FragmentPagerAdapter(mFragment.childFragmentManager) {
            // Each page receives its cell's inner items as a JSON string (an empty array when
            // null), together with the pager and its position.
            override fun getItem(position: Int): Fragment =
                ListContentFragment.newInstance(GsonUtils.toJson(cells[position].recommendationContentChildDTOList ?: emptyList<Any>()), pager, position)

            override fun getCount(): Int = cells.size
        }
        val navigator = CommonNavigator(mActivity)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = cells.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                ListTabIndicatorTitleView(context).apply {
                    normalColor = ContextCompat.getColor(context, R.color.color_normal_font)
                    selectedColor = ContextCompat.getColor(context, R.color.color_main_font)
                    text = cells[index].title
                    // A tap moves the pager; the page change then reaches the indicator through
                    // ViewPagerHelper and resizes the pager through the pager's own page listener.
                    setOnClickListener { pager.currentItem = index }
                }

            // Returning null means no indicator line is drawn under the titles.
            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        holder.itemView.list_indicator.navigator = navigator
        ViewPagerHelper.bind(holder.itemView.list_indicator, pager)
    }
}
