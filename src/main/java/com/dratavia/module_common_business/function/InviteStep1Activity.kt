/*
 * Runs the first step of a room-residence invitation: it collects the invitee's name, mobile
 * number and role (family member or tenant), plus a lease expiry date for tenants, and submits
 * them for the room passed in the intent. Each text edit, role change or date pick calls
 * judgeEnbale, which copies the current view text into phone and cstname and recolours the submit
 * button. Pressing the button runs judgeClick over those cached fields, so the watchers must have
 * fired for the values to be current. On a server response, sendInvid opens InviteStep2Activity
 * with the room name, phone and name, then closes this screen.
 */
package com.dratavia.module_common_business.function

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.owner.CustomTypeEntity
import com.dratavia.module_common_business.utils.isPhone
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.view.DividerRelativeLayout
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseDrataviaActivity
import java.text.SimpleDateFormat
import java.util.Calendar

@Route(path = "/common/room/add/member")
class InviteStep1Activity : BaseDrataviaActivity() {

    var roomFullName: String? = null
    var roomId: String? = null
    var cstname: String? = null
    var contractExpirationTime: String? = null
    /**
     * Starts as KINSFOLK, so the expiry date is only demanded after the user switches the role to
     * tenant.
     */
    var customerType: String = "KINSFOLK"//客户类型 KINSFOLK(家属), TENANT(租客)
    var mCharacterList: ArrayList<CustomTypeEntity> = ArrayList()
    /**
     * Kept non-null so judgeClick can call isEmpty and isPhone directly; judgeEnbale overwrites it
     * from the mobile field.
     */
    var phone: String = ""
    override fun initData() {
        roomFullName = intentDelegate?.getStringExtra("roomFullName")
        roomId = intentDelegate?.getStringExtra("roomId")
        val mHouseNoTxt = findViewById<TextView>(R.id.txt_house)
        mHouseNoTxt.text = roomFullName
        // The two role codes match the values assigned to customerType by the role radio buttons.
        mCharacterList.add(CustomTypeEntity("KINSFOLK", "家属"))
        mCharacterList.add(CustomTypeEntity("TENANT", "租客"))
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_invite_step1
    }

    override fun initView() {
        setTitleText("入住邀请")

        // The no-mobile row is forced visible, and tapping it shows the custom toast layout
        // centred on screen.
        findViewById<LinearLayout>(R.id.ll_no_mobile).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_no_mobile).setOnClickListener {
            ToastUtils.setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showCustomShort(R.layout.common_custom_toast)
        }

        findViewById<TextView>(R.id.btn_add_house).setOnClickListener {
            judgeClick()
        }

        findViewById<DividerRelativeLayout>(R.id.dl_rent_data).setOnVoidFastClickListener {
            // Closes the soft keyboard before the picker appears.
            hideKeyboard()
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            startDate.set(2014, 1, 23)
            val endDate = Calendar.getInstance()
            // The picker range runs from now to twelve months ahead, so past dates and dates
            // beyond a year cannot be picked.
            endDate.add(Calendar.MONTH, 12)

            val pvTime = TimePickerBuilder(this,
                    OnTimeSelectListener { date, v ->
                        findViewById<DividerRelativeLayout>(R.id.dl_rent_data)!!.rightText.setTextColor(ContextCompat.getColor(this, R.color.color_main_font))
                        findViewById<DividerRelativeLayout>(R.id.dl_rent_data).setRightText(SimpleDateFormat("yyyy-MM-dd").format(date))
                        // This yyyy-MM-dd string is what sendInvid sends; judgeEnbale is re-run
                        // because a tenant cannot commit without it.
                        contractExpirationTime = SimpleDateFormat("yyyy-MM-dd").format(date)
                        judgeEnbale()
                    })
                    .setTitleText("选择时间")
                    .setDate(selectedDate)
                    .setRangDate(selectedDate, endDate)
                    .setCancelColor(ContextCompat.getColor(this, R.color.color_main_font))
                    .setSubmitColor(ContextCompat.getColor(this, R.color.color_main_font))
                    .build()
            // Replaces the picker header background with rounded top corners.
            val rv_topbar = pvTime.findViewById(R.id.rv_topbar)
            rv_topbar.setBackgroundResource(R.drawable.bg_round_white_top)
            pvTime.show()
        }

        findViewById<RadioGroup>(R.id.opt_role).setOnCheckedChangeListener { radioGroup, checkId ->
            LogUtil.d("RadioGroup", "onCheckedChanged invoked and checkId is $checkId")
            // A check id of -1 means the selection was cleared: the role and row visibility stay
            // unchanged, but the button state is still re-evaluated.
            when (checkId) {
                -1 -> {
                }
                R.id.rb_family -> {
                    customerType = "KINSFOLK"
                    // Hiding the row leaves any picked date in contractExpirationTime, but
                    // sendInvid only sends it for TENANT.
                    findViewById<DividerRelativeLayout>(R.id.dl_rent_data).visibility = View.GONE
                }
                R.id.rb_rent -> {
                    customerType = "TENANT"
                    findViewById<DividerRelativeLayout>(R.id.dl_rent_data).visibility = View.VISIBLE
                }
            }
            judgeEnbale()
        }

        // Re-evaluates the button on every name edit, which also keeps cstname in sync with the
        // field.
        findViewById<DividerRelativeLayout>(R.id.dl_name).rightText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                judgeEnbale()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Shows a numeric keyboard; the number's format is checked only in judgeClick.
        findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                judgeEnbale()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name present, name
     * at most 10 characters, room name present, phone present, expiry date for tenants, then phone
     * format. For example, an 11-character name is rejected before the phone is looked at.
     */
    private fun judgeClick() {
        if (cstname.isNullOrEmpty()) {
            ToastManager.getInstance(this).showToast("请输入姓名")
            return
        }
        if (cstname!!.length > 10) {
            ToastManager.getInstance(this).showToast("姓名长度不能超过10位")
            return
        }
        if (roomFullName.isNullOrEmpty()) {
            ToastManager.getInstance(this).showToast("房屋信息为空")
            return
        }


        if (phone.isEmpty()) {
            ToastManager.getInstance(this).showToast("手机号不得为空")
            return
        }

        if (contractExpirationTime.isNullOrEmpty()) {
            if (customerType == "TENANT") {
                ToastManager.getInstance(this).showToast("请选择租约到期时间")
                return
            }
        }
        if (!phone.isPhone()) {
            ToastManager.getInstance(this).showToast("请输入正确的手机号")
            return
        }
        sendInvid()
    }

    /**
     * Only changes the button background, not whether it can be clicked, so judgeClick must repeat
     * every check. For example, a tenant with a name and phone but no date gets canCommit false
     * and the faded background.
     */
    internal fun judgeEnbale() {
        phone = findViewById<DividerRelativeLayout>(R.id.dl_mobile).rightText.text.toString()
        cstname = findViewById<DividerRelativeLayout>(R.id.dl_name).rightText.text.toString()
        var canCommit = phone.isNotEmpty() && cstname.isNullOrEmpty().not()

        if ("TENANT" == customerType) {
            // Tenants also need a picked date.
            canCommit = contractExpirationTime.isNullOrEmpty().not() && canCommit
        }
        if (canCommit) {
            findViewById<TextView>(R.id.btn_add_house).setBackgroundResource(R.drawable.common_bg_round_red)
        } else {
            findViewById<TextView>(R.id.btn_add_house).setBackgroundResource(R.drawable.common_bg_round_green_alpha_2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 发送邀请
     */
    private fun sendInvid() {
        // Empty strings are sent as they are; judgeClick has already rejected empty name, phone
        // and room name.
        val params = RequestParamsBuilder()
                .putString("roomFullName", roomFullName)
                .putString("roomId", roomId)
                .putString("dealPhone", phone)
                .putString("cstname", cstname)
                .putString("customerType", customerType)
        if ("TENANT" == customerType) {
            params.putString("contractExpirationTime", contractExpirationTime)
        }
        val flowable = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).sendInvid(params.buildRequestBody())
        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            // Navigation happens on any response that reaches onResponse, whatever its body holds.
            override fun onResponse(response: BaseResponse<Any>?) {
                NavRouter.getInstance().toActivity(this@InviteStep1Activity, InviteStep2Activity::class.java)
                        .putString("roomFullName", roomFullName)
                        .putString("phone", phone)
                        .putString("cstname", cstname)
                        .setUp()
                // Finishing means that pressing back from the second step skips the submitted
                // form.
                finish()
            }
        })
    }
}
