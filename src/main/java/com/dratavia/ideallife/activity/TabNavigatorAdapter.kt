/*
 * Feeds the CommonNavigator one title view per entry in the activity's tabs list, so the tab count
 * and order come from that list. Each view shows the tab's name and a local selector icon chosen
 * by tab type, and takes the app theme color when selected. Clicks go through TabClickListener
 * together with the tab's index. An indicator object is still returned, but it is drawn with no
 * size.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import android.graphics.Color
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.view.TabIndicatorView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

internal class TabNavigatorAdapter constructor(internal val activity: MainNativeActivity) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val simplePagerTitleView = TabIndicatorView(context)
        val singleTabEntity = activity.tabs[index]
        // A null tab name is shown as empty text.
        simplePagerTitleView.setText(singleTabEntity.tabName ?: "")
        simplePagerTitleView.setOnClickListener(TabClickListener(this, index))
        // Any unknown or null tab type falls back to the home icon.
        when (activity.tabs[index].tabType) {
            "HOME" ->
                simplePagerTitleView.setTabLocalTab(R.drawable.icon_home_ruxin_selector)
            "SQUARE" ->
                simplePagerTitleView.setTabLocalTab(R.drawable.icon_square_ruxin_selector)
            "MARKET" ->
                simplePagerTitleView.setTabLocalTab(R.drawable.icon_market_ruxin_selector)
            "MY" ->
                simplePagerTitleView.setTabLocalTab(R.drawable.icon_mine_ruxin_selector)
            else -> simplePagerTitleView.setTabLocalTab(R.drawable.icon_home_ruxin_selector)
        }
        // Color.parseColor throws IllegalArgumentException if appThemeColor is not a valid color
        // string such as "#RRGGBB".
        simplePagerTitleView.setSelectedColor(Color.parseColor(AppConfig.appThemeColor))
        return simplePagerTitleView
    }

    override fun getCount(): Int {
        return activity.tabs.size
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        // zero-sized line, so no indicator is visible
        val indicator = LinePagerIndicator(context)
        indicator.lineWidth = 0F
        indicator.lineHeight = 0F
        return indicator
    }
}
