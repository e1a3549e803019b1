/*
 * Shows a dialog-styled activity whose background is a bitmap loaded from the "url" extra. A touch
 * outside the window or on img_finish closes it. Tapping the content opens a fixed web page
 * through NavRouter when the user is logged in, and closes the dialog either way. A share button,
 * shown only when "grantType" is 1, opens a share picker for a fixed link, and a share-item event
 * on the event bus closes the dialog.
 */
package com.dratavia.ideallife.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.utils.CallBackUtil
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseLibActivity
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.util.GsonUtil
import kotlinx.android.synthetic.main.common_activity_gift.*
import java.util.HashMap

class GiftDialogActivity : BaseLibActivity() {
    var url: String? = null
    /**
     * A value of 1 shows img_opt. Any other value, including the default 0, hides it.
     */
    var granttype: Int = 0

    override fun initData() {
        url = intentDelegate?.getStringExtra("url")
        // Falls back to 0 when the extra is missing or intentDelegate is null.
        granttype = intentDelegate?.getIntExtra("grantType", 0) ?:0
        // No placeholder is set, so fl_content keeps its layout background until onResourceReady
        // swaps in the loaded bitmap.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        fl_content.setBackground(BitmapDrawable(resources, resource))
                    }
                })
        // finish runs whether or not navigation happened, so a logged-out user only sees the
        // dialog close.
        fl_content.setOnClickListener {
            if (CommonBusinessUtils.isLoginStatus(this@GiftDialogActivity)) {
                // The target page and the hideNavBar flag are serialized together into one JSON
                // string under EXTRA_PARAMS.
                val params: MutableMap<String, Any> = HashMap()
                params["url"] = "https://web.app.example/h5/myCenterList?hiddenSystemNavBar=true"
                params["hideNavBar"] = true
                NavRouter
                        .getInstance()
                        .withString("EXTRA_PARAMS", GsonUtils.toJson(params))
                        .toUri(this@GiftDialogActivity, "/gt/link")
            }
            finish()
        }
        if (granttype == 1) {
            img_opt.visibility = View.VISIBLE
        } else {
            img_opt.visibility = View.GONE
        }
        img_opt.setOnClickListener {
            // Only a NullPointerException is caught here. It is printed and the dialog stays open.
            try {
                val params = JsonObject()
                params["type"] = "link"
                params["url"] = "https://web.app.example/h5/download"
                params["title"] = "如心小镇APP"
                params["content"] = "邻里社群、吃喝玩乐，带你玩转如心小镇"
                ShareHelper.picker(this, GsonUtil.getJsonObject(params), CallBackUtil.buildDefaultCallback(-1))
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Closes the dialog when a commonshare_dialog_item_click event arrives, so choosing a share
     * target also dismisses it. Other event types only reach the base handler.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == "commonshare_dialog_item_click") {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.common_activity_gift

    override fun initView() {
        // The window is centered, fills the screen width, and takes its height from the content.
        val window = window
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        img_finish.setOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets a touch outside the window finish the activity. It is set before super.onCreate
        // runs.
        setFinishOnTouchOutside(true)
        super.onCreate(savedInstanceState)
    }
}
