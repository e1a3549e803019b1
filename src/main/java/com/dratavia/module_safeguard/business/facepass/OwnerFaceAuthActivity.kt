/*
 * Shows one member's face authentication request and lets the user approve or refuse it. The
 * member arrives as JSON in the "member" intent extra and fills the form, and the "hideOpt" extra
 * hides the row holding the two buttons. Neither button does anything until a member has been
 * parsed. After that they call auth, which sends the member id and a status code to the face
 * approval endpoint. On success it posts a "safeguawrdchoose_member" event over the RxBus and
 * closes the screen.
 */
package com.dratavia.module_safeguard.business.facepass

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.module_safeguard.data.MemberInfoEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

@Route(path = "/safeguard/owner/face/auth")
class OwnerFaceAuthActivity : BaseDrataviaActivity() {

    /**
     * Read from the "hideOpt" extra; true hides the row with the refuse and confirm buttons.
     */
    private var hideOpt = false
    /**
     * Stays null unless initData parses a non-empty "member" extra; auth dereferences it with !!,
     * so every call site checks it first.
     */
    private var mData: MemberInfoEntity? = null
    /**
     * Assigned in initData before it is read for the house name fallback.
     */
    lateinit var userVo: UserEntity

    override fun getLayoutId(): Int = R.layout.safeguard_activity_face_owner_auth

    override fun initView() {
        setTitleText("人脸认证")
        findViewById<Button>(R.id.btn_refuse).setOnClickListener {
            if (mData != null) {
                // 3 is the refused status; 2, below, is the approved one. Either is sent as
                // approvalStatus.
                auth(3)
            }
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (mData != null) {
                auth(2)
            }
        }
    }

    override fun initData() {
        val member = intentDelegate?.getStringExtra("member")
        // A missing intent delegate and a missing extra both give false, so the buttons stay
        // visible by default.
        hideOpt = intentDelegate?.getBooleanExtra("hideOpt", false) ?: false

        if (hideOpt) {
            findViewById<LinearLayout>(R.id.rl_opt).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.rl_opt).visibility = View.VISIBLE
        }

        userVo = UserInfoManager().readUserVo()

        if (!TextUtils.isEmpty(member)) {
            mData = GsonUtils.fromJson2(member, MemberInfoEntity::class.java)
            mData?.let { data ->
                // 1 owner, 2 family member, 3 tenant
                when (data.identity) {
                    1 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_host)
                    }
                    2 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_family)
                    }
                    3 -> {
                        findViewById<RadioGroup>(R.id.rg_character).check(R.id.rb_rent)
                    }
                }
                if (!TextUtils.isEmpty(data.houseName)) {
                    findViewById<TextView>(R.id.txt_house_name).text = data.houseName
                } else {
                    // When the member has no house name, this falls back to the logged-in user's
                    // project and house, joined with a space.
                    findViewById<TextView>(R.id.txt_house_name).text = "${userVo.projectName} ${userVo.houseName}"
                }

                findViewById<TextView>(R.id.edit_id).text = data.idCard
                NotNullUtils.setText(findViewById<TextView>(R.id.edit_name), data.name)
                val facePath = data.faceUrl
                Glide.with(this).load(facePath).apply(RequestOptions().circleCrop()).into(findViewById<ImageView>(R.id.img_potrait))

                val size = DisplayUtil.dip2px(this, 15f)

                // Each button gets its own drawable instance because a drawable keeps a single set
                // of bounds and a single state, and the three buttons are checked independently.
                val drawableHost = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)
                val drawableFamily = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)
                val drawableRent = ContextCompat.getDrawable(this, R.drawable.common_cb_selector)

                // setCompoundDrawables draws each drawable at the bounds already set on it, so
                // without these calls the icons would have zero size; the square is 15dp converted
                // to pixels.
                drawableHost?.setBounds(0, 0, size, size)
                drawableFamily?.setBounds(0, 0, size, size)
                drawableRent?.setBounds(0, 0, size, size)

                val padding = DisplayUtil.dip2px(this, 9f)
                findViewById<RadioButton>(R.id.rb_host).compoundDrawablePadding = padding
                findViewById<RadioButton>(R.id.rb_host).setCompoundDrawables(drawableHost, null, null, null)
                findViewById<RadioButton>(R.id.rb_family).compoundDrawablePadding = padding
                findViewById<RadioButton>(R.id.rb_family).setCompoundDrawables(drawableFamily, null, null, null)
                findViewById<RadioButton>(R.id.rb_rent).compoundDrawablePadding = padding
                findViewById<RadioButton>(R.id.rb_rent).setCompoundDrawables(drawableRent, null, null, null)
            }
        }
    }

    fun auth(auth: Int) {
        // The request body carries oneFaceId from the parsed member and approvalStatus, which is 2
        // to approve or 3 to refuse.
        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .faceApproval(RequestParamsBuilder()
                        .putInt("oneFaceId", mData!!.id)
                        .putInt("approvalStatus", auth)
                        .build() as MutableMap<String, Any>?)

        startRequest(flowable, object : CommSubscriber<BaseResponse<Any>>(this) {
            override fun onResponse(response: BaseResponse<Any>) {
                // The event is posted and the screen finished only in onResponse; any other
                // request outcome is left to CommSubscriber.
                RxBusHelper.post(BaseEvent.withType("safeguawrdchoose_member"))
                finish()
            }
        })
    }
}
