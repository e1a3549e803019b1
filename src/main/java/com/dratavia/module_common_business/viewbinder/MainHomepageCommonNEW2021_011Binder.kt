/*
 * Declares a row binder for homepage widget entities that keeps the activity and a fragment passed
 * in, plus an empty fragment list; binding only reads the entity's recommendation list and changes
 * no view.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity

import java.util.ArrayList

class MainHomepageCommonNEW2021_011Binder(activity: Activity, var mFragment: Fragment) : BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    val fragments = ArrayList<Fragment>()

    /**
     * Inflates the layout common_binder_main_home_new2021_008 without attaching it, since
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder = RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_008, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        item.recommendationContentResponseDTOList

    }

}
