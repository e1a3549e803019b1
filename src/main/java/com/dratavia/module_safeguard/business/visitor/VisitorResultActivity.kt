package com.dratavia.module_safeguard.business.visitor

import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.utils.CallBackUtil
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.util.GsonUtil

@Route(path = "/safeguard/Appointment/result")
class VisitorResultActivity : BaseDrataviaActivity() {
    private var txtTime: TextView? = null
    private var txtName: TextView? = null
    private var time: String? = null
    private var name: String? = null
    private var url: String?=null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_visitor_result
    }

    override fun initView() {
        setTitleText("预约分享")
        txtTime = `$`(R.id.txt_time) as TextView
        txtName = `$`(R.id.txt_name) as TextView
        `$`<View>(R.id.rl_share).setOnClickListener(this)
    }

    override fun initData() {
        name = intentDelegate?.getStringExtra("name")
        time = intentDelegate?.getStringExtra("time")
        url = intentDelegate?.getStringExtra("url")
        NotNullUtils.setText(txtTime, time)
        NotNullUtils.setText(txtName, name)

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.rl_share -> {

                var shareUrl = "&customerID=%1\$s"

                val userInfo = UserInfoManager.getInstance().readUserVo()
                shareUrl = url!! + String.format(shareUrl, userInfo!!.id)

                val jsonObject = JsonObject()
                jsonObject["type"] = "link"
                jsonObject["url"] = shareUrl
                jsonObject["title"] = getString(R.string.share_title)
                jsonObject["content"] = getString(R.string.share_message)
                ShareHelper.picker(this, GsonUtil.getJsonObject(jsonObject), CallBackUtil.buildDefaultCallback(-1))
            }
        }
    }
}
