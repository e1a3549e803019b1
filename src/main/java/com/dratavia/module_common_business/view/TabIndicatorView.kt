/*
 * Builds, in init, a vertical centred stack of a 24 dp square icon above a 10 sp title. The
 * indicator's selection callbacks switch the icon's selected state and the title colour. Swipe
 * progress is ignored, so a tab changes all at once.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A bottom tab: an icon (a selector drawable, switched by the selected state) above a title that
 * takes the selected colour while its tab is current.
 */
class TabIndicatorView(context: Context) : LinearLayout(context), IPagerTitleView {

    private val icon = ImageView(context)
    private val title = TextView(context)
    private var selectedColor = Color.BLACK
    /**
     * Fixed at grey; no setter exists for the unselected colour.
     */
    private val normalColor = Color.GRAY

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val size = DisplayUtil.dip2px(context, 24)
        addView(icon, LayoutParams(size, size))
        title.textSize = 10f
        title.setTextColor(normalColor)
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: String) {
        title.text = text
    }

    /**
     * The icon only changes on selection if this is a selector drawable; a plain drawable looks
     * the same in both states.
     */
    fun setTabLocalTab(@DrawableRes drawable: Int) {
        icon.setImageResource(drawable)
    }

    fun setSelectedColor(color: Int) {
        // The colour is only stored here and shows at the next onSelected, so set it before the
        // tab is first selected.
        selectedColor = color
    }

    override fun onSelected(index: Int, totalCount: Int) {
        icon.isSelected = true
        title.setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        icon.isSelected = false
        title.setTextColor(normalColor)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
}
