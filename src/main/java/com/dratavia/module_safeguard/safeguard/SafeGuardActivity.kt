package com.dratavia.module_safeguard.safeguard

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity

@Route(path = "/safeguard/Security")
class SafeGuardActivity :
        BaseDrataviaActivity() {
    private var txtContactStatus: TextView? = null
    internal var mUserVo: UserEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.safeguard_activity_safe_guard
    }

    override fun initView() {
        txtContactStatus = `$`(R.id.txt_contact_status) as TextView
        ((findViewById(R.id.rl_contact) as View))
                .setOnClickListener { v -> NavRouter.getInstance().toUri(this@SafeGuardActivity, "/safeguard/contact/list") }
        ((findViewById(R.id.btn_police) as Button))
                .setOnClickListener(this)
        setTitleText("安全守卫")
    }

    override fun initData() {
        val webInfo = intentDelegate?.getStringExtra("webInfo")
        CommonBusinessUtils.getRuxinToken(webInfo, this
        ) {
            initContactStatus()
        }
    }

    private fun initContactStatus() {
        val request = GTNetworkManager.getInstance()
                .create(SafeGuardApiService::class.java)
                .isBindContact(RequestParamsBuilder().buildRequestBody())
        val subscriber = object : CommSubscriber<BaseResponse<Boolean>>(this) {
            override fun onResponse(response: BaseResponse<Boolean>) {
                val contactStatus = response.data
                if (contactStatus) {
                    txtContactStatus!!.text = "已设置"
                } else {
                    txtContactStatus!!.text = "未设置"
                }
            }
        }
        startRequest(request, subscriber)
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if ("safeguawrdadd_contact_success" == baseEvent.type) {
            initContactStatus()
        }
    }


    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_police -> NavRouter.getInstance().toUri(this, "/safeguard/alarm")
        }
    }

}
