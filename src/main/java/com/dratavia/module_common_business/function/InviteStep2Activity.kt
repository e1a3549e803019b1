/*
 * Confirms that an invitation was created: it reads the room name, phone and invitee name from the
 * intent, writes a title naming the invitee and a message quoting the phone's last four digits,
 * and lets the user share a download link with WeChat friends.
 */
package com.dratavia.module_common_business.function

import android.widget.TextView
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.utils.CallBackUtil
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.util.GsonUtil

class InviteStep2Activity : BaseDrataviaActivity() {
    var phone: String? = null
    var roomFullName: String? = null
    var shareUrl: String? = null

    override fun initData() {
        shareUrl = intentDelegate?.getStringExtra("shareUrl")
        phone = intentDelegate?.getStringExtra("phone")
        roomFullName = intentDelegate?.getStringExtra("roomFullName")
        var cstname = intentDelegate?.getStringExtra("cstname")
        phone?.apply {
            // Indices 0–3 and 7–11 fit an 11-digit number, for example 12345678901 gives
            // 123****8901; the whole block is skipped when phone is null.
            var maskPhone = StringBuilder().append(this.substring(0, 3)).append("****").append(this.substring(7, 11)).toString()
            findViewById<TextView>(R.id.txt_title).text = StringBuilder().append("已邀请").append(cstname ?: "").append("加入").toString()
            // Quotes characters 7 to 10, the last four of an 11-digit number, for example 8901.
            findViewById<TextView>(R.id.txt_content).text = StringBuilder().append("现在邀请ta，在24小时之内以尾号").append(this.substring(7, 11)).append("登录未来生活+APP即可加入房屋。").toString()
        }
        findViewById<TextView>(R.id.txt_room).text = roomFullName
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_invite_step2
    }

    override fun initView() {
        setTitleText("入住邀请已生成")
        findViewById<TextView>(R.id.btn_invite).setOnClickListener {
            // The room name is inserted into the share text through %s.
            val content = String.format("我邀请你加入%s成为住户，点击链接下载App后，输入你的手机号登录吧", roomFullName)
            val shareItem = JsonObject()
            shareItem["type"] = "link"
            shareItem["content"] = content
            shareItem["title"] = "Hi,我邀请你加入我的房屋"
            shareItem["url"] = "https://share-download.example/download?terminalId=130"
            // The JsonObject is converted with GsonUtil before being passed to ShareHelper
            // together with a default callback built from -1.
            com.sollenia.base.helper.ShareHelper.wxFriends(this@InviteStep2Activity, GsonUtil.getJsonObject(shareItem), CallBackUtil.buildDefaultCallback(-1))
        }
    }

}
