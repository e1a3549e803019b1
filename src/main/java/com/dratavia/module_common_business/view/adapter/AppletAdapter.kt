/*
 * Binds each applet entry from mDatas into a recycled cell. Every bind sets the text, the image
 * and the click listener, so nothing from an earlier item stays on the view.
 */
package com.dratavia.module_common_business.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import kotlinx.android.synthetic.main.common_item_applet.view.*

/**
 * The homepage applet grid: each cell shows an applet's image and name and opens it; the closing
 * "other" entry (查看更多) opens the list of all applets.
 */
class AppletAdapter(context: Context, list: List<MainHomepageEntity.AppletEntity>, layoutId: Int) :
    BaseAdapter<MainHomepageEntity.AppletEntity>(context, list, layoutId) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        holder.itemView.apply {
            if (data.isOther) {
                // The label and the default image are fixed for this entry; none of its own fields
                // are used.
                txt_applet.text = "更多"
                img_applet.setImageResource(R.drawable.default_background)
                // Opens the /miniAppList page instead of the entry's own link.
                setOnClickListener { CommonBusinessUtils.navigatorVirtualWeb(mContext, "/miniAppList", true, true, null) }
                // This returns from onBindViewHolder itself, not just from the apply block, so the
                // name, image and jump below are skipped for this entry.
                return
            }
            txt_applet.text = data.applyName
            // showImg "0" picks the app's own image, otherwise the default one of the back office.
            img_applet.loadNetUrl(mContext, if (data.showImg == "0") data.applyImg else data.applySmallImg, RequestOptions())
            setOnClickListener { CommonBusinessUtils.doJumpLink(mContext, data) }
        }
    }
}
