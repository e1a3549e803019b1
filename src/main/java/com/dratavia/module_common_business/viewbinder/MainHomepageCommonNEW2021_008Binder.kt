/*
 * Binds a homepage announcement widget that rotates notice titles in the vf_notice flipper. When
 * the item has announcements, the container is shown and the flipper is cleared. One row per
 * announcement is then inflated with its title and added both to the flipper and to a parallel
 * list. Each row then gets a click by index, and flipping runs only when more than one row exists.
 * A null or empty list hides the container. The "more" icon always opens the announcement list
 * route.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import kotlinx.android.synthetic.main.common_binder_main_home_new2021_008.view.*
import kotlinx.android.synthetic.main.main_item_vertical_announce.view.*

/**
 * 首页系统公告轮播
 */
class MainHomepageCommonNEW2021_008Binder constructor(activity: Activity) :
    BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(
        activity
    ) {

    val fragments = ArrayList<Fragment>()

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(R.layout.common_binder_main_home_new2021_008, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerViewBaseViewHolder,
        item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
    ) {

        /**
         * 系统公告
         */
        val vf = holder.itemView.vf_notice
        val announcement = item.recommendationContentResponseDTOList
        if (announcement != null && announcement.isNotEmpty()) {
            holder.itemView._announce.visibility = View.VISIBLE

            // Clearing first keeps recycled holders from stacking rows: binding three
            // announcements twice leaves three children, not six.
            vf.removeAllViews()
            if (!announcement.isNullOrEmpty()) {

//------------------------------------- 手动创建view后添加到flipper

                val announceViewList: ArrayList<View> = arrayListOf()
                // Rows are appended in list order, so announceViewList[index] is the row for
                // announcement[index], which the click loop below depends on.
                announcement?.map {
                    vf.run {
                        val view = View.inflate(mActivity, R.layout.main_item_vertical_announce, null)
                        view.txt_content.text = it.title
                        addView(view)
                        announceViewList.add(view)
                    }
                }


                announcement.forEachIndexed { index, singleItem ->
                    announceViewList[index].setOnVoidFastClickListener {
                        // jumpType "1" sends jumpUrl, or an empty string when null, as JSON under
                        // "EXTRA_PARAMS" to /gt/link; any other type opens the notice detail page
                        // with the announcement id in the query.
                        if ("1" == singleItem.jumpType) {
                            val params = HashMap<String, String>()
                            params["url"] = singleItem.jumpUrl ?: ""
                            NavRouter.getInstance()
                                .withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                                .toUri(mActivity, "/gt/link")
                            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-008")
                        } else {
                            CommonBusinessUtils.navigatorVirtualWeb(mActivity, "/noticeDetail?detailId=${singleItem.id}", true, true, null)
                            CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", "NEW2021-008")
                        }
                        // After either branch, a "commonsave_msg_read" event carrying the
                        // announcement's id is posted on the bus; a null id is sent as 1.
                        val event = BaseEvent.withType("commonsave_msg_read")
                        val params = HashMap<String, Any>()
                        params["id"] = announcement[index].id ?: 1
                        event.setParams(params)
                        RxBusHelper.post(event)
                    }
                }

//------------------------------------------------------------------------------------------------
            }
            vf.run {
                // 如果当前的子View数量大于1，则启动轮播
                if (vf.childCount > 1) {
                    vf.startFlipping()
                } else {
                    vf.stopFlipping()
                }
            }
        }else {
            // GONE, unlike INVISIBLE, frees the container's space when there is nothing to
            // announce.
            holder.itemView._announce.visibility = View.GONE
        }

        // Set on every bind, whether or not any announcements were shown.
        holder.itemView.img_more.setOnClickListener {
            NavRouter.getInstance().toUri(mActivity, "/gt/announce/list")
        }
    }
}
