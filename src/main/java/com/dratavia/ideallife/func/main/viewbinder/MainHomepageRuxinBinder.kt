/*
 * Binds a row that embeds its own list of articles followed by a "more" button. Each bind creates
 * a new MultiTypeAdapter, registers GroupSingleArticleItemViewBinder for SingleArticleEntity,
 * fills the list from postingsList and gives the button a grey rounded background. Tapping the
 * button loads nothing here; it only posts a "ruxin_load_more" event through RxBusHelper for a
 * subscriber elsewhere to handle.
 */
package com.dratavia.ideallife.func.main.viewbinder

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.model.RuxinWholeBean
import com.dratavia.ideallife.func.model.SingleArticleEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.noober.background.drawable.DrawableCreator

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class MainHomepageRuxinBinder(activity: Activity) : BaseItemViewBinder<RuxinWholeBean, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.main_binder_ruxin_article_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: RuxinWholeBean) {
        // A fresh adapter and item list per bind, so rows from the previously bound item do not
        // carry over.
        val typeAdapter = MultiTypeAdapter()

        val items = Items()

        val rxCells: RecyclerView = holder.itemView.findViewById(R.id._cells)
        rxCells.adapter = typeAdapter

        val data = item.postingsList

        // This same Items instance is filled further down, after the binder is registered, and
        // notifyDataSetChanged then refreshes the rows; a null or empty postingsList leaves the
        // inner list empty.
        typeAdapter.setItems(items)

        typeAdapter.register(SingleArticleEntity::class.java, GroupSingleArticleItemViewBinder(mActivity))

        if (!data.isNullOrEmpty()) {
            items.addAll(data)
            typeAdapter.notifyDataSetChanged()
        }

        // Corner radius of 22dp, converted to pixels, with a fill parsed from the ARGB color
        // string.
        val greyRoundBg = DrawableCreator.Builder()
                .setCornersRadius(DisplayUtil.dip2px(mActivity, 22F).toFloat())
                .setSolidColor(Color.parseColor("#4DE2E6F1"))
                .build()

        val txtBtn = holder.itemView.findViewById<TextView>(R.id.txt_more)
        txtBtn.background = greyRoundBg
        txtBtn.setOnClickListener {
            RxBusHelper.post(BaseEvent.withType("ruxin_load_more"))
        }
    }
}
