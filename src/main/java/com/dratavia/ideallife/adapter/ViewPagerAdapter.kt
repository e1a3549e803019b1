/*
 * PagerAdapter over a fixed list of ready-made views. Each page object is the view itself, added
 * to the pager on instantiate and removed on destroy. The context argument is kept but not used.
 */
package com.dratavia.ideallife.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/** Pages of ready-made views (the splash guide). */
class ViewPagerAdapter(private val views: List<View>, private val context: Context?) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * Identity comparison works because instantiateItem returns the view itself as the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        // A view can have only one parent, so it must have been removed by destroyItem before the
        // pager asks for the same position again.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
