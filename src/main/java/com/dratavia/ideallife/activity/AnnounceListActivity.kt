/*
 * Lists announcements for the current town in a paged, pull-to-refresh list and opens each one on
 * tap. getAnnounce requests page p with 10 items. Refresh resets p to 1, and load-more requests
 * the current p. Every response appends to mDatas, advances p and refreshes AnnounceAdapter. The
 * adapter binds each entry's text, date, image and spacing, and on click it navigates according to
 * jumpType and posts a read event carrying the entry id.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.noober.background.drawable.DrawableCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_announce_list.*
import kotlinx.android.synthetic.main.main_item_single_announce.view.*
import java.text.SimpleDateFormat

/**
 * This screen is opened through the router path /gt/announce/list.
 */
@Route(path = "/gt/announce/list")
class AnnounceListActivity : BaseDrataviaActivity() {
    override fun getLayoutId() = R.layout.activity_announce_list


    var mAdapter: AnnounceAdapter? = null

    /**
     * Holds all pages loaded so far; it is handed to the adapter in initData, and each change is
     * followed by notifyDataSetChanged.
     */
    var mDatas = ArrayList<MainHomepageEntity.AnnouncementTotalEntity.SingleAnnouncementTotalEntity>()
    /**
     * Next page to request, starting at 1; onResponse increments it after every response.
     */
    var p = 1


    override fun initView() {
        setTitleText("公告")
        findViewById<FrameLayout>(R.id._bar_shadow).visibility = View.GONE
        common_refresh_list.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                p = 1
                getAnnounce()
            }
        })
        common_refresh_list.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Closes the load-more indicator after 1000 ms, whenever the request itself
                // answers.
                it.finishLoadMore(1000)
                getAnnounce()
            }
        })
    }

    override fun initData() {
        mAdapter = AnnounceAdapter(this, mDatas, R.layout.main_item_single_announce)
        common_refresh_list.setAdapter(mAdapter!!)
        getAnnounce()
    }

    private fun getAnnounce(){
        GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getAnnounceMent(AppConfig.currentTownId,"EXIST",RequestParamsBuilder().putInt("p",p).putInt("c",10).build() as MutableMap<String, Any>?).apply {
            startRequest(this,object : CommSubscriber<BaseResponse<MainHomepageEntity.AnnouncementTotalEntity>>(this@AnnounceListActivity,""){
                override fun onResponse(response: BaseResponse<MainHomepageEntity.AnnouncementTotalEntity>) {
                    // Page 1 means a first load or a refresh, so old rows are dropped, the empty
                    // view follows whether this page has items, and the refresh spinner stops.
                    if (p==1){
                        mDatas.clear()
                        common_refresh_list.controlContentEmpty(response.data?.list.isNullOrEmpty())
                        common_refresh_list.finishRefresh()
                    }
                    response.data?.list?.let {
                        mDatas.addAll(it)
                        // Loading ends once the held rows equal the server count; with a count of
                        // 23, the pages bring the total to 10, 20 and then 23, and after the third
                        // page load-more stops.
                        if (mDatas.size==response.data.count)
                            common_refresh_list.finishLoadMoreWithNoMoreData()
                    }
                    // p advances even when the list is missing, so the next load asks for the
                    // following page.
                    p++
                    mAdapter?.notifyDataSetChanged()

                }

            })
        }
    }

    class AnnounceAdapter(context: Context, list: List<MainHomepageEntity.AnnouncementTotalEntity.SingleAnnouncementTotalEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.AnnouncementTotalEntity.SingleAnnouncementTotalEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            mDatas[position].apply item@{
                holder.itemView.apply {
                    txt_announc_title.text = title
                    txt_content.text = push
                    // The theme colour comes from AppConfig as a string that Color.parseColor
                    // reads; the same colour draws the tag's 1 dp border with 2 dp corners.
                    txt_content.setTextColor(Color.parseColor(AppConfig.appThemeColor))
                    val tagBg = DrawableCreator.Builder().setCornersRadius(DisplayUtil.dip2px(mContext, 2f).toFloat())
                            .setStrokeWidth(DisplayUtil.dip2px(mContext, 1f).toFloat())
                            .setStrokeColor(Color.parseColor(AppConfig.appThemeColor)).build()
                    txt_content.background = tagBg
                    publishTime?.let {
                        // publishTime is parsed as yyyy-MM-dd HH:mm:ss, and only the date part is
                        // shown; with a null publishTime, txt_time is left unchanged.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val date = sdf.parse(it)
                        txt_time.text = SimpleDateFormat("yyyy-MM-dd").format(date)
                    }
                    setOnVoidFastClickListener {
                        // jumpType "1" opens jumpUrl through the /gt/link route, passing a JSON
                        // map that holds it under url (empty when null); any other value opens the
                        // notice detail page for this id in the virtual web view.
                        if ("1" == jumpType){
                            HashMap<String,String>().apply {
                                this["url"] = jumpUrl?:""
                            }.let {
                                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(it)).toUri(mContext,"/gt/link")
                            }
                        } else {
                            CommonBusinessUtils.navigatorVirtualWeb(mContext,"/noticeDetail?detailId=${this@item.id}", true, true, null)
                        }
                        // Marks the announcement as read.
                        val event = BaseEvent.withType("commonsave_msg_read")
                        val params = HashMap<String, Any>().apply {
                            this["id"] = this@item.id
                        }
                        event.params = params
                        RxBusHelper.post(event)
                    }
                    val announceImage = findViewById<ImageView>(R.id.img_announce)
                    // Rows are recycled, so visibility is set in both branches; the image loads
                    // with corner radius 8.
                    if (pictureUrl.isNullOrEmpty()){
                        announceImage.visibility = View.GONE
                    }else {
                        announceImage.visibility = View.VISIBLE
                        announceImage.loadRoundImage(mContext,pictureUrl,8)
                    }
                    val root = findViewById<ConstraintLayout>(R.id._root)
                    val param = root.layoutParams as ViewGroup.MarginLayoutParams
                    // Only the last row gets a 12 dp bottom margin; other rows are reset to 0
                    // because a recycled view may still carry the last row's margin.
                    if (position==mDatas.size -1){
                        param.bottomMargin = DisplayUtil.dip2px(mContext, 12f)
                    } else {
                        param.bottomMargin = 0
                    }
                }
            }
        }
    }
}
