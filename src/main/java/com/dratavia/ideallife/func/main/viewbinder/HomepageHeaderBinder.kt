/*
 * Binds the homepage header row: a background image, an auto-playing image banner and a
 * five-column grid of applet shortcuts. onBindViewHolder first picks the background from
 * bannerImgUrl, then refills the shared mApplet list, turns each banner entry into an inset
 * rounded image with click handling, and finally attaches a fresh AppletAdapter over mApplet. The
 * grid-spacing item decoration is added only the first time a given RecyclerView is bound, so
 * binding the same holder again does not stack extra gaps.
 */
package com.dratavia.ideallife.func.main.viewbinder

import android.app.Activity
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.AppletEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.HeaderEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.view.adapter.AppletAdapter
import com.noober.background.drawable.DrawableCreator
import com.umeng.analytics.MobclickAgent

import java.util.ArrayList
import java.util.HashMap

class HomepageHeaderBinder(activity: Activity) : BaseItemViewBinder<HeaderEntity, RecyclerViewBaseViewHolder>(activity) {

    /**
     * Shared across binds: each bind clears and refills this list, and the adapter created at the
     * end of the bind reads from this same instance.
     */
    var mApplet: ArrayList<AppletEntity> = arrayListOf()
    var mAdapter: AppletAdapter? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.binder_main_homepage_header, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: HeaderEntity) {
        val rl_applet = holder.itemView.findViewById<RecyclerView>(R.id.rl_applet)
        // Five columns, so the at most 11 applet cells fill no more than three rows.
        val layoutManager = GridLayoutManager(mActivity, 5)
        val appBg: ImageView = holder.itemView.findViewById(R.id.img_background)
        val banner: BGABanner = holder.itemView.findViewById(R.id.banner_homepage)

        rl_applet.layoutManager = layoutManager
        // Placeholder cell marked isOther; every branch below appends it after the real applets,
        // so it is the last cell in the grid.
        val other = AppletEntity()
        other.isOther = true

        // 应用背景区域
        item.bannerImgUrl.let {
            // A null or empty URL shows the common background color and drops any image left from
            // an earlier bind; otherwise the color is cleared so the center-cropped network image
            // is what shows.
            if (it.isNullOrEmpty()) {
                appBg.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_common_background))
                appBg.setImageDrawable(null)
            } else {
                appBg.background = null
                appBg.loadNetUrl(mActivity, item.bannerImgUrl, RequestOptions().centerCrop())
            }
        }
        mApplet.clear()
        if (mApplet.size > 1) {
            mApplet.removeAt(mApplet.size - 1)
        }
        // The grid holds at most 10 applets plus the placeholder: 12 applets give the first 10 and
        // the placeholder (11 cells), 3 give 4 cells, and a null or empty list gives the
        // placeholder alone.
        if (item.applet.isNullOrEmpty()) {
            mApplet.add(other)
        } else {
            if (item.applet!!.size > 10) {
                mApplet.addAll(item.applet!!.subList(0, 10))
                mApplet.add(other)
            } else {
                mApplet.addAll(item.applet!!)
                mApplet.add(other)
            }
        }
        banner.visibility = View.VISIBLE
        // 转换banner格式
        if (!item.banner.isNullOrEmpty()) {
            val dataList = mutableListOf<View>()
            banner.visibility = View.VISIBLE
            // Each banner entry becomes a FrameLayout filling the page, holding an image inset
            // 12dp on both sides and loaded with a corner radius of 14.
            for (i in 0 until item.banner!!.size) {
                val element = item.banner!![i]
                val image = ImageView(mActivity)
                image.scaleType = ImageView.ScaleType.FIT_XY

                val itemWrap = FrameLayout(mActivity)
                itemWrap.layoutParams = ViewGroup.LayoutParams(-1, -1)
                val lp = FrameLayout.LayoutParams(-1, -1)
                lp.gravity = Gravity.CENTER
                lp.marginEnd = DisplayUtil.dip2px(mActivity, 12f)
                lp.marginStart = DisplayUtil.dip2px(mActivity, 12f)
                image.layoutParams = lp
                image.loadRoundImage(mActivity, element.imgUrl, 14)
                // A tap opens the entry through goLink and logs an "index_banner" analytics event
                // whose "position" is the entry's index in item.banner.
                image.setOnVoidFastClickListener({
                    CommonBusinessUtils.goLink(mActivity, element)
                    val mobParams: MutableMap<String, Any> = HashMap()
                    mobParams["position"] = i
                    MobclickAgent.onEventObject(mActivity, "index_banner", mobParams)
                })
                itemWrap.addView(image)
                dataList.add(itemWrap)
            }
            // The views are handed over only after the loop, so the banner gets one page per entry
            // of item.banner, in the same order.
            banner.setAutoPlayAble(true)
            banner.setData(dataList)
            banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    if ((item.banner?.size
                                    ?: -1) < position) {
                        return
                    }
                }
            })
        } else {
            banner.visibility = View.VISIBLE
        }

        DrawableCreator.Builder()
                .setSizeWidth(DisplayUtil.dip2px(mActivity, 5f).toFloat())
                .setSizeHeight(DisplayUtil.dip2px(mActivity, 1f).toFloat())
                .setSolidColor(Color.parseColor(AppConfig.appThemeColor))
                .build()
        DrawableCreator.Builder()
                .setCornersRadius(100f)
                .setSolidColor(R.color.color_light_font)
                .build()

        // A new adapter is created on every bind over the refilled mApplet and replaces the
        // previous one, so notifyDataSetChanged here redraws the whole grid.
        mAdapter = AppletAdapter(mActivity, mApplet, R.layout.common_item_applet)
        rl_applet.adapter = mAdapter
        rl_applet.adapter?.notifyDataSetChanged()

        val horizontal = 18
        val width = DisplayUtil.getScreenWidth(mActivity)
        // 列间距：屏幕宽度(dp)扣除固定宽度后四等分
        val vertical = (DisplayUtil.px2dip(mActivity, width) - 24 - 300) / 4

        // Keeps a single decoration per RecyclerView; the gaps computed on its first bind stay in
        // effect for every later bind.
        if (rl_applet.itemDecorationCount == 0) {
            rl_applet.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 5, vertical, horizontal))
        }
    }
}
