package com.dratavia.module_safeguard.safeguard

import android.Manifest
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.MyLocationStyle
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.api.LoginService
import com.dratavia.module_common_business.data.UltraOauthModel
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.RequestUtils
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.activity.BaseLibActivity
import com.tbruyelle.rxpermissions2.RxPermissions

@Route(path = "/safeguard/alarm")
class SafeAlarmActivity : BaseLibActivity() {
    internal var aMap: AMap? = null

    var appId:String?= null
    var code:String?=null
    var unionId: String? = null
    private var eventId: String? = null
    private var mapView: MapView? = null
    private var txtContactStatus: TextView? = null

    internal var mUserVo: UserEntity? = null
    internal val rxPermissions = RxPermissions(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        mapView!!.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.safeguard_dialog_alarm
    }

    override fun initView() {
        mapView = `$`(R.id.map_location) as MapView
        txtContactStatus = `$`(R.id.txt_contact_status) as TextView
        if (aMap == null) {
            aMap = mapView!!.map
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener { v -> finish() }
        findViewById<TextView>(R.id.txt_back).setOnClickListener { v -> finish() }
        ((findViewById(R.id.ll_alarm) as LinearLayout))
                .setOnClickListener {
                    eventId = System.currentTimeMillis().toString()
                    NavRouter.getInstance().withString("eventId", eventId)
                            .toUri(this@SafeAlarmActivity, "/safeguard/ring")
                }
        ((findViewById(R.id.ll_ring) as LinearLayout))
                .setOnClickListener {
                    eventId = System.currentTimeMillis().toString()
                    NavRouter.getInstance().withString("eventId", eventId)
                            .withBoolean("is_ring", true)
                            .toUri(this@SafeAlarmActivity, "/safeguard/ring")
                    finish()
                }
        findViewById<RelativeLayout>(R.id.rl_intro).setOnClickListener { v -> finish() }
        findViewById<RelativeLayout>(R.id.rl_contact)
                .setOnClickListener { v -> NavRouter.getInstance().toUri(this@SafeAlarmActivity, "/safeguard/contact/list") }
        initMap()

        // show as a full-width sheet at the bottom of the screen
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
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

    private fun initMap() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.strokeWidth(2f)
        myLocationStyle.showMyLocation(true)
        myLocationStyle.radiusFillColor(ContextCompat.getColor(this, R.color.color_smart_alpha_red))
        myLocationStyle.strokeColor(ContextCompat.getColor(this, R.color.color_smart_red))
        myLocationStyle.interval(2000)
        aMap!!.setMyLocationStyle(myLocationStyle)
        aMap!!.isMyLocationEnabled = true
        val uiSettings = aMap!!.uiSettings
        uiSettings.isZoomControlsEnabled = false
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (!granted) {
                        ToastManager.getInstance(this@SafeAlarmActivity)
                                .showToast("定位权限未开启,请到“权限管理”打开", 3)
                    }
                }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun initData() {
        mUserVo = UserInfoManager.getInstance().readUserVo()
        appId = intentDelegate?.getStringExtra("appId")
        code = intentDelegate?.getStringExtra("code")
        if (code.isNullOrEmpty()) {
            initContactStatus()
        } else {
            val params = HashMap<String,String>().apply {
                put("code",code?:"")
                put("appId",appId?:"")
            }
            // exchange the authorization code for an access token before loading the contact status
            val authParams = RequestParamsBuilder().putString("grant_type", "authorization_code")
                    .putString("scope", "server").putString("appId", appId).putString("code", code)
                    .putString("code_type", "shop").build()
            val request = GTNetworkManager.getInstance()
                    .create(LoginService::class.java)
                    .auth(authParams as MutableMap<String, String>?)
            startRequest(request, object : CommSubscriber<UltraOauthModel>(this, "") {
                override fun onResponse(response: UltraOauthModel) {
                    GTNetworkManager.getInstance()
                            .addHeader("Authorization", RequestUtils.warpBearer(response.access_token))
                    UserInfoHelper.putString("access_token", response.access_token)
                    initContactStatus()
                }
            })
        }

    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if ("safeguawrdadd_contact_success" == baseEvent.type) {
            initContactStatus()
        }
    }
}
