/*
 * Backs a ViewPager with one prebuilt View per data item. setData has the subclass build every
 * page up front, and the pager methods then attach and detach those same View objects instead of
 * creating new ones. updateView(position) refreshes one stored page in place.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

abstract class EasyPagerAdapter<T> (var mContext: Context) : PagerAdapter() {

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // Each page object is the View itself, so instantiateItem returns the view and an identity
        // check matches it.
        return view === any
    }

    var mDatas: List<T>? = null
    var views: ArrayList<View> = ArrayList()

    override fun getCount(): Int {
        return views.size
    }

    abstract fun createView(position: Int, data: T?): View
    abstract fun updateView(position: Int, data: T?, view: View)

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(views[position % views.size])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Modulo maps a position past the end back into the list, e.g. position 5 with 3 views
        // uses views[2].
        val view = views[position % views.size]
        val parent: ViewGroup? = view.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(view)
        }
        container.addView(view)
        return view
    }

    fun updateView(position: Int) {
        val data = mDatas?.get(position)
        val view = views[position]
        updateView(position, data, view)
    }

    /**
     * Views are rebuilt on each call, so count matches the new list size.
     */
    fun setData(list: List<T>) {
        mDatas = list
        views.clear()
        list.forEachIndexed { position, t ->
            val view = createView(position, t)
            views.add(view)
        }
        notifyDataSetChanged()
    }
}
