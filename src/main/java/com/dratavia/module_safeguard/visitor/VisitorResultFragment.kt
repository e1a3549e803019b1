package com.dratavia.module_safeguard.visitor

import android.view.View
import android.widget.TextView

import com.github.salomonbrys.kotson.set
import com.google.gson.JsonObject
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.utils.CallBackUtil
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.sollenia.base.activity.BaseLibActivity
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.util.GsonUtil

class VisitorResultFragment : BaseDrataviaFragment(), View.OnClickListener {
    private var txtTime: TextView? = null
    private var txtName: TextView? = null
    private var name: String? = null
    private var time: String? = null
    private var address: String? = null
    private var url: String? = null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_visitor_result
    }

    override fun initView(view: View) {
        setHolderTitle("邀请来访")
        txtTime = `$`(R.id.txt_time) as TextView
        txtName = `$`(R.id.txt_name) as TextView
        (`$`(R.id.rl_share) as View).setOnClickListener(this)
    }

    override fun initData() {
        name = arguments?.getString("name")
        time = arguments?.getString("time")
        url = arguments?.getString("url")
        NotNullUtils.setText(txtTime, "到访日期：${time}")
        NotNullUtils.setText(txtName, name)
        address = arguments?.getString("address")
        val visitorAmount = arguments?.getInt("visitorAmount")
        view!!.findViewById<TextView>(R.id.txt_person_count)
                .setText("${visitorAmount}人")
        view!!.findViewById<TextView>(R.id.txt_address)
                .setText(address)
    }

    override fun onFirstView() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_share -> {
                // the customer ID is appended to the link below
                val url = this.url!!
                val userVo = UserInfoManager.getInstance().readUserVo()
                val share = "${url}&customerID=${userVo!!.id}"
                val obj = JsonObject()
                obj.run {
                    set("type", "link")
                    set("url", share)
                    set("title", "Hi，欢迎你来" + address)
                    set("content", "点开此链接，助您方便到达，轻松通行")
                }
                ShareHelper.picker(mActivityCtx as BaseLibActivity,
                        GsonUtil.getJsonObject(obj),
                        CallBackUtil.buildDefaultCallback(-1))
            }
        }
    }
}
