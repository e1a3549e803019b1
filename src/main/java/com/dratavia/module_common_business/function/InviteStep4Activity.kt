/*
 * Shows a homeowner a pending request from a phone holder to join a room as tenant, family member
 * or other, and sends the owner's decision. initData reads phone, customerType, roomFullName and
 * id from the intent. When id is set, queryInfo reloads those fields from the server, and fillInfo
 * renders the prompt once all three are known. The signed-in user's phone arrives asynchronously
 * in dealPhone, which okOrNOt sends with id and status 2 (confirm) or 3 (refuse). Confirming a
 * tenant first requires a lease expiry from the date picker; on success the screen closes and
 * opens the result page.
 */
package com.dratavia.module_common_business.function

import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.owner.ApplyInfoEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager

import android.support.v4.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

import kotlinx.android.synthetic.main.common_activity_invite_step4.*

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 住户审核界面
 */
@Route(path = "/common/houseMemberChecking")
class InviteStep4Activity : BaseDrataviaActivity() {
    /**
     * Phone of the signed-in user, filled by the getUserInfo callback; it is still null if a
     * button is pressed before that callback arrives.
     */
    var dealPhone: String? = null
    var phone: String? = null
    var customerType: String? = null
    var roomFullName: String? = null
    /**
     * Lease expiry as yyyy-MM-dd, set only by the date picker and required by okOrNOt for a tenant
     * confirmation.
     */
    var contractExpirationTime: String? = null
    /**
     * Request id from the intent; when non-empty, the request details are fetched from the server.
     */
    var id: String? = null


    override fun getLayoutId(): Int = R.layout.common_activity_invite_step4

    override fun initView() {
        setTitleText("住户审核")
        dl_rent_data.setOnVoidFastClickListener {
            // The builder receives selectedDate and endDate, so the selectable range runs from
            // today to twelve months later, with today preselected.
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            startDate.set(2014, 1, 23)
            val endDate = Calendar.getInstance()
            endDate.add(Calendar.MONTH, 12)
            // On selection the right text switches to the main font color and shows the date, and
            // the same formatted string is kept for submission.
            val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                dl_rent_data!!.rightText.setTextColor(ContextCompat.getColor(this, R.color.color_main_font))
                dl_rent_data.setRightText(SimpleDateFormat("yyyy-MM-dd").format(date))
                contractExpirationTime = SimpleDateFormat("yyyy-MM-dd").format(date)
            })
                .setTitleText("选择时间")
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setCancelColor(ContextCompat.getColor(this, R.color.color_main_font))
                .setSubmitColor(ContextCompat.getColor(this, R.color.color_main_font))
                .build()
            // The picker's top bar gets a rounded white background before it is shown.
            pvTime.findViewById(R.id.rv_topbar).setBackgroundResource(R.drawable.bg_round_white_top)
            pvTime.show()
        }
    }

    override fun initData() {
        phone = intentDelegate?.getStringExtra("phone")
        customerType = intentDelegate?.getStringExtra("customerType")
        roomFullName = intentDelegate?.getStringExtra("roomFullName")
        id = intentDelegate?.getStringExtra("id")

        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(obj: Any?) {
                // The callback result is expected to be a JsonObject; only userPhone is taken from
                // it.
                val applicationUserInfoEntity = GsonUtils.fromJson2<ApplicationDataEntity.ApplicationUserInfoEntity>((obj as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                dealPhone = applicationUserInfoEntity.userPhone
            }
        })

        // Confirm sends status 2 and refuse sends status 3; the result page later depends on this
        // value.
        btn_confirm.setOnClickListener {
            okOrNOt(2)
        }

        btn_refuse.setOnClickListener {
            okOrNOt(3)
        }

        // The query runs asynchronously and overwrites phone, customerType and roomFullName, so
        // the prompt may be drawn twice: once from intent extras below and again from the server
        // data.
        if (!id.isNullOrEmpty()) {
            queryInfo()
        }

        // fillInfo dereferences phone with !!, so it runs here only when all three intent extras
        // are non-empty.
        if (phone.isNullOrEmpty()) {
            return
        }
        if (customerType.isNullOrEmpty()) {
            return
        }
        if (roomFullName.isNullOrEmpty()) {
            return
        }
        fillInfo()
    }


    private fun fillInfo() {
        val roleName: String
        val content: String
        roleName = when (customerType) {
            "TENANT" -> "租客"
            "KINSFOLK" -> "家属"
            else -> "其他"
        }
        // Only the last four digits are shown, e.g. "5551234" gives "1234"; a phone shorter than
        // four characters makes substring throw.
        content = "尊敬的业主，手机尾号${phone!!.substring(phone!!.length - 4, phone!!.length)}正在申请以${roleName}身份加入${roomFullName}，是否同意本次申请？"
        txt_inviter.setText(content)
        // The lease date row is only made visible for tenants and is never hidden again here.
        if ("TENANT" == customerType) dl_rent_data.setVisibility(View.VISIBLE)
    }

    private fun queryInfo() {
        val param = RequestParamsBuilder()
            .putString("id", id)
            .build()
        val observable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryInfo(param as MutableMap<String, Any>?)
        startRequest(observable, object : CommSubscriber<BaseResponse<ApplyInfoEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<ApplyInfoEntity>) {
                phone = response.data.fromPhone
                customerType = response.data.customerType
                roomFullName = response.data.roomFullName
                fillInfo()
            }
        })
    }


    /**
     * Builds the decision request; the tenant check can return early with a toast before anything
     * is sent.
     */
    private fun okOrNOt(status: Int) {

        var params = RequestParamsBuilder()
            .putString("id", id)
            .putString("dealPhone", dealPhone)
            .putInt("status", status)
        // Only a tenant confirmation needs the lease date; refusals and other roles skip it.
        if ("TENANT" == customerType && status == 2) {
            if (contractExpirationTime.isNullOrEmpty()) {
                ToastManager.getInstance(this).showToast("请选择租约到期时间")
                return
            }
            params.putString("contractExpirationTime", contractExpirationTime)
        }
        val fl = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).houseOkOrNot(params.build() as MutableMap<String, Any>?)
        startRequest(fl, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>?) {
                // The activity finishes, then the result page opens with TYPE 4 after a
                // confirmation or 3 after a refusal.
                finish()
                if (status == 2)
                    NavRouter.getInstance().withInt("TYPE", 4).toUri(this@InviteStep4Activity, "/common/owner/auth/result")
                else
                    NavRouter.getInstance().withInt("TYPE", 3).toUri(this@InviteStep4Activity, "/common/owner/auth/result")
            }
        })
    }


}
