/*
 * Title adapter for the main screen's indicator. Titles come from activity.tabs, and each title's
 * click goes to PageTitleClickListener with its index.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import android.graphics.Color
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * The main screen's tab titles: "掌上APP", then one per tab, then "福利".
 */
internal class PageTitleNavigatorAdapter(val activity: MainNativeActivity) : CommonNavigatorAdapter() {

    // One title per page fragment: index 0 is the home page, then each tab that gets a LinkFragment
    // (HOME and MY have none), and the last index is the welfare (user) tab.
    private val linkTabs get() = activity.tabs.filter { it.tabType != "HOME" && it.tabType != "MY" }

    /**
     * linkTabs is recomputed on each access, so the count follows activity.tabs. For example, tabs
     * HOME, A, B, MY give linkTabs [A, B] and a count of 4.
     */
    override fun getCount(): Int = linkTabs.size + 2

    override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
        val clipPagerTitleView = ColorTransitionPagerTitleView(context)
        clipPagerTitleView.setNormalColor(Color.GRAY)
        clipPagerTitleView.setSelectedColor(Color.BLACK)
        clipPagerTitleView.setOnClickListener(PageTitleClickListener(this, index))
        // The last index is tested first. With the minimum count of 2, index 0 is the first title
        // and index 1 is the last, so the two never clash.
        if (index == count - 1) {
            clipPagerTitleView.text = "福利"
        } else if (index == 0) {
            clipPagerTitleView.text = "掌上APP"
        } else {
            // The title index is shifted by one because position 0 is taken by the fixed first
            // title. In the example, index 2 shows B.
            clipPagerTitleView.text = linkTabs[index - 1].tabName
        }
        return clipPagerTitleView
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator = LinePagerIndicator(context)
        // MODE_WRAP_CONTENT makes the indicator line as wide as the title's content.
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        // The line height is 2 dp and the corner radius is 3 dp, both converted to pixels for this
        // context.
        indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
        indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
        return indicator
    }
}
