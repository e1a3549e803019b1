/*
 * Shows a received invitation and lets the user accept it. initData takes the invitation id from a
 * JSON "data" extra, or from an "id" extra if that does not parse. It then fetches the current
 * user's phone, and only after that succeeds does queryInfo load the invitation and fill the views
 * according to its auditStatus. The confirm button sends houseOkOrNot with status 2 and closes the
 * screen once a response arrives.
 */
package com.dratavia.module_common_business.function

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.owner.ApplyInfoEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager

@Route(path = "/common/inviterReceive")
class InviteStep3Activity : BaseDrataviaActivity() {

    /**
     * Holds the parsed extra at first, then is replaced by the server's copy in queryInfo. The
     * confirm handler reads its id at click time, not the id field.
     */
    var mData: ApplyInfoEntity? = null

    var id: String? = null

    /**
     * Set from the user-info callback before queryInfo runs, and sent with the accept request as
     * an empty string while still null.
     */
    var dealPhone: String? = null

    override fun getLayoutId(): Int {
        return R.layout.common_activity_invite_step3
    }

    override fun initView() {
        setTitleText("邀请函")
    }

    override fun initData() {
        mData = GsonUtils.fromJson2(getIntentDelegate()?.getStringExtra("data"), ApplyInfoEntity::class.java)
        if (mData == null) {
            id = getIntentDelegate()?.getStringExtra("id")
        } else {
            // When the extra parses, its id wins over any separate "id" extra.
            id = mData!!.id
        }

        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                val userInfoEntity = GsonUtils.fromJson2((result as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                dealPhone = userInfoEntity.userPhone
                // Chained here so the invitation loads only after the phone is known. On failure
                // neither the phone nor the invitation is loaded.
                queryInfo()
            }

            override fun onFailed(code: String, message: String) {
                super.onFailed(code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

        })
        // The listener is attached right away, before either request has returned.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val id = mData?.id
            // Status 2 is the same value that the auditStatus branch for an already-accepted
            // invitation handles.
            startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .houseOkOrNot(RequestParamsBuilder()
                            .putString("id", id?:"")
                            .putString("dealPhone", dealPhone?:"")
                            .putInt("status", 2)
                            .build() as MutableMap<String, Any>?
                    ), object : CommSubscriber<BaseResponse<Any>>(this@InviteStep3Activity) {
                override fun onResponse(response: BaseResponse<Any>?) {
                    finish()
                }

            })
        }
    }

    private fun queryInfo() {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .queryInfo(RequestParamsBuilder()
                        .putString("id", id)
                        .build() as MutableMap<String, Any>?
                ), object : CommSubscriber<BaseResponse<ApplyInfoEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<ApplyInfoEntity>) {
                mData = response.data
                // mData!! throws if the response carries no data.
                findViewById<TextView>(R.id.txt_inviter).text = "${mData!!.cstname}邀请你加入"
                findViewById<TextView>(R.id.txt_room).text = mData!!.roomFullName
                val type = mData?.auditStatus
                // 1 shows the card, the remaining time and the button. 2 clears the time and keeps
                // the button visible but unclickable with a new label. 4 hides the card and the
                // button and shows the empty view. Any other value, including null, leaves the
                // layout as inflated.
                when (type) {
                    1 -> {
                        findViewById<LinearLayout>(R.id._card).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id._empty).visibility = View.GONE
                        // timeRemaining is shown as hours, so 12 gives text saying 12 hours remain
                        // before the invitation lapses.
                        findViewById<TextView>(R.id.txt_remain_time).text ="该邀请有效期还剩${mData!!.timeRemaining}小时，到时将自动失效"
                        findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
                    }
                    2 -> {
                        findViewById<TextView>(R.id.txt_remain_time).text = ""
                        findViewById<TextView>(R.id.btn_confirm).text = "已接受"
                        findViewById<TextView>(R.id.btn_confirm).isClickable = false
                    }
                    4 -> {
                        findViewById<LinearLayout>(R.id._card).visibility = View.GONE
                        findViewById<LinearLayout>(R.id._empty).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_confirm).visibility = View.GONE


                    }
                }
            }

        })
    }


}
