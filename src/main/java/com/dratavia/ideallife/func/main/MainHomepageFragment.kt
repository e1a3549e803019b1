/*
 * Builds the app's home screen: a single RecyclerView fed by a MultiTypeAdapter whose list is
 * always the shared header object first, then server-defined widgets, then a posting block.
 * initData restores a disk cache and then fires independent network requests, and each one patches
 * its own slice of mHeader, mRuxin or mItems and notifies the adapter. The surrounding chrome also
 * reacts to input and events. A pull-down header with an optional second floor, a toolbar that
 * fades in with scroll, a message badge and a QR scanner sit around the list. A voice assistant
 * records speech, resolves an understood intent to a link on the server and reports progress
 * through RxBus events.
 */
package com.dratavia.ideallife.func.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.badgeview.BGABadgeView

import com.binioter.guideview.GuideBuilder
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.api.MainApiService
import com.dratavia.ideallife.func.main.viewbinder.HomepageHeaderBinder
import com.dratavia.ideallife.func.main.viewbinder.MainHomepageRuxinBinder
import com.dratavia.ideallife.func.model.RuxinWholeBean
import com.dratavia.ideallife.view.SimpleComponent
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.PrivacyPermissionUtils
import com.dratavia.module_common_business.utils.SingleLineLinearlayoutDecoration
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_009Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0011Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0012Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF009Binder
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.iflytek.aiui.AIUIAgent
import com.iflytek.aiui.AIUIConstant
import com.iflytek.aiui.AIUIMessage
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.qrcode.BGAScanActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.OnTwoLevelListener
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.TwoLevelHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import kotlin.math.abs

/**
 * Views are always looked up through view!!, so the methods below that touch widgets only work
 * while the fragment's view exists.
 */
class MainHomepageFragment : BaseDrataviaFragment() {

    override fun onFirstView() {
    }

    /**
     * Refreshes the unread-message badge each time the fragment becomes visible to the user; the
     * same query also runs on onHiddenChanged(false), onResume and after every home reload.
     */
    override fun onUserVisible(isVisible: Boolean) {
        if (isVisible) {
            queryLNewMsgCount()
        }
    }

    /**
     * Holds the most recent player; each call of openAssetMusics replaces it with a new instance.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Plays the bundled ring_ai.wav once, right after the voice assistant's permissions are
     * granted; a missing or unreadable asset is only logged.
     */
    private fun openAssetMusics() {
        try {
            val fd = mActivityCtx.assets.openFd("ring_ai.wav")
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                // An asset inside the APK shares one file with other entries, so the descriptor
                // must be read from startOffset for length bytes rather than from its start.
                setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                prepare()
                isLooping = false
                setOnPreparedListener { player ->
                    player.start();player.setVolume(1f, 1f)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the transition to shown (hidden == false) triggers a badge refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            queryLNewMsgCount()
        }
    }

    /**
     * Enables the refresh header's second floor in controlSecondFloor and is also the answer given
     * when the second floor is reached; it starts false.
     */
    var mIsSecondOpen = false
    /**
     * The adapter renders mItems directly, so every mutation of mItems must be followed by a
     * notify call or the list shows stale rows.
     */
    val mAdapter = MultiTypeAdapter()
    /**
     * Order is header at index 0, then widgets, then mRuxin; notifyItemChanged(0) everywhere
     * relies on the header staying first.
     */
    var mItems: Items = Items()
    /**
     * One long-lived header instance: the banner, background and applet responses write into it in
     * any order, and rebuilding mItems re-adds this same object, so earlier updates survive a list
     * rebuild.
     */
    var mHeader = MainHomepageEntity.HeaderEntity()
    /**
     * Like mHeader, the same instance is re-appended on each rebuild, so a postings list that
     * arrives before the widgets still appears once they do.
     */
    var mRuxin = RuxinWholeBean()
    /**
     * The filtered widget list from the last successful load; it is what gets cached under
     * mainWidgets.
     */
    var mWidges = ArrayList<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity>()
    /**
     * Created when the fragment is constructed and used to delay link handling after a scan by 300
     * ms.
     */
    var mainHandler = Handler()
    private val mSP = SPUtils.getInstance("MainHomepageFragment")
    /**
     * Order matters: binders must be registered before items are bound. The list is seeded with
     * the header before loadCache adds cached widgets and starts the network loads. The click
     * handlers only need the view to exist.
     */
    override fun initData() {
        mAdapter.register(MainHomepageEntity.HeaderEntity::class.java, HomepageHeaderBinder(mActivityCtx as Activity))
        mAdapter.register(RuxinWholeBean::class.java,MainHomepageRuxinBinder(mActivityCtx as Activity))
        // One item class maps to many binders; every binder class the linker can return must
        // appear in the to(...) list, otherwise the adapter cannot find it.
        mAdapter.register(MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java)
                .to(
                        MainHomepageCommonWLF001Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF002Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF003Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF004Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF005Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF006Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF007Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF008Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF009Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF0010Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF0011Binder(mActivityCtx as Activity),
                        MainHomepageCommonWLF0012Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_001Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_002Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_003Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_004Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_005Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_006Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_007Binder(mActivityCtx as Activity, this),
                        MainHomepageCommonNEW2021_008Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_009Binder(mActivityCtx as Activity),
                        MainHomepageCommonNEW2021_010Binder(mActivityCtx as Activity)
                ).withClassLinker { entity ->
                    return@withClassLinker when (entity.styleNo) {
                        "WLF001" -> MainHomepageCommonWLF001Binder::class.java
                        "WLF002" -> MainHomepageCommonWLF002Binder::class.java
                        "WLF003" -> MainHomepageCommonWLF003Binder::class.java
                        "WLF004" -> MainHomepageCommonWLF004Binder::class.java
                        "WLF005" -> MainHomepageCommonWLF005Binder::class.java
                        "WLF006" -> MainHomepageCommonWLF006Binder::class.java
                        "WLF007" -> MainHomepageCommonWLF007Binder::class.java
                        "WLF008" -> MainHomepageCommonWLF008Binder::class.java
                        "WLF009" -> MainHomepageCommonWLF009Binder::class.java
                        "WLF010" -> MainHomepageCommonWLF0010Binder::class.java
                        "WLF011" -> MainHomepageCommonWLF0011Binder::class.java
                        "WLF012" -> MainHomepageCommonWLF0012Binder::class.java
                        "NEW2021-001" -> MainHomepageCommonNEW2021_001Binder::class.java
                        "NEW2021-002" -> MainHomepageCommonNEW2021_002Binder::class.java
                        "NEW2021-003" -> MainHomepageCommonNEW2021_003Binder::class.java
                        "NEW2021-004" -> MainHomepageCommonNEW2021_004Binder::class.java
                        "NEW2021-005" -> MainHomepageCommonNEW2021_005Binder::class.java
                        "NEW2021-006" -> MainHomepageCommonNEW2021_006Binder::class.java
                        "NEW2021-007" -> MainHomepageCommonNEW2021_007Binder::class.java
                        "NEW2021-008" -> MainHomepageCommonNEW2021_008Binder::class.java
                        "NEW2021-009" -> MainHomepageCommonNEW2021_009Binder::class.java
                        "NEW2021-010" -> MainHomepageCommonNEW2021_010Binder::class.java
                        "NEW2021-011" -> MainHomepageCommonNEW2021_010Binder::class.java
                        else -> MainHomepageCommonWLF007Binder::class.java
                    }
                }
        // Assigns the same Items instance, so later clear/add calls on mItems change the adapter's
        // data in place.
        mAdapter.items = mItems

        // Starts from just the header; cached widgets are appended by loadCache, and the full list
        // including mRuxin is only built by the home-widget response.
        mItems.clear()
        mItems.add(mHeader)
        view!!.findViewById<RecyclerView>(R.id.rw_main).adapter = mAdapter
        // Cache first so the screen is filled before the network answers; loadCache itself
        // triggers loadLatestData.
        loadCache()
        // 跳转消息列表
        view!!.findViewById<ImageView>(R.id.img_msg).setOnClickListener {
            MobclickAgent.onEvent(mActivityCtx, "index_msg_click")
            // The message list opens only for a logged-in user; the analytics event is sent either
            // way.
            if (CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/newsList")
            }
        }
        // 切换小区
        view!!.findViewById<LinearLayout>(R.id.ll_location).setOnClickListener {
            if (CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                MobclickAgent.onEvent(mActivityCtx, "index_house_click")
                // Both callbacks lead to the house picker. The first goes straight there. The
                // second checks fine-location permission first and navigates immediately only if
                // it is already granted.
                PrivacyPermissionUtils.showPrivacyPermission(
                        "location_0",
                        mActivityCtx,
                        {

                            CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/selectCity?type=changeHouse")
                        },
                        {
                            if (ContextCompat.checkSelfPermission(mActivityCtx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                (mActivityCtx as Activity?)?.let {
                                    // When permission must be requested, this click does not
                                    // navigate; the request result is not handled in this class.
                                    ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 120)
                                }
                            } else {
                                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/selectCity?type=changeHouse")
                            }
                        })
            }
        }
        // Only the second callback starts the scanner; the first does nothing.
        view!!.findViewById<ImageView>(R.id.img_scan).setOnClickListener {
            PrivacyPermissionUtils.showPrivacyPermission("camera_1", mActivityCtx, {}, {
                jumpScan()
            })
        }
    }

    /**
     * Opens the scanner activity, which finds its result handler through the id that
     * CallbackManager.build returns and that travels in the intent extra.
     */
    fun jumpScan() {
        val intent = Intent(mActivityCtx, BGAScanActivity::class.java)
        intent.putExtra("EXTRA_CALLBACK_ID", CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.i("SHIT", "qrcode.camera success ${Gson().toJson(result)}")
                // The callback result is of unknown type, so it is serialised and re-parsed to
                // reach its text field as a JsonObject.
                val data = Gson().fromJson(Gson().toJson(result), JsonObject::class.java)
                // A JSON null text means nothing was decoded; the user gets a short toast and
                // nothing else happens.
                if (data.get("text").isJsonNull) {
                    ToastUtils.showShort("识别失败")
                    return
                }
                val dataStr = data.get("text").asString
                // Codes containing multijump=true are treated as URIs. Only their params query
                // value is used, parsed as JSON and handed to openApplet. Without that marker the
                // whole text must be a CellWidgetEntity in JSON.
                if (dataStr.contains("multijump=true")) {
                    // 小程序跳转的需要添加上multijump=true 用以区分 删除所有参数只取params的值
                    val appleJson = Uri.parse(dataStr).getQueryParameter("params")
                    // A URI without a params value is silently ignored.
                    if (appleJson.isNullOrEmpty().not()) {
                        val query = GsonUtils.fromJson2(appleJson, JsonObject::class.java)
                        mainHandler.postDelayed({
                            CommonBusinessUtils.openApplet("dratavia://miniapp", query)
                        }, 300)
                    }
                } else {
                    try {
                        // Text that is not valid JSON for CellWidgetEntity throws here and is only
                        // logged, so plain-text codes do nothing.
                        GsonUtils.fromJson2(dataStr, MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java).run {
                            mainHandler.postDelayed({
                                CommonBusinessUtils.goLink(mActivityCtx, this)
                            }, 300)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i("SHIT", "qrcode.camera fail code: $code message: $message")
            }
        }))
        startActivity(intent)
    }

    /**
     * Reads the current area name into both the header entity and the toolbar label, then reloads
     * everything from the network.
     */
    private fun loadLatestData() {
        mHeader.areaName = AppConfig.getCurrentAreaName()
        view!!.findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()
        loadHomeTab()
    }

    /**
     * Does nothing when logged out. Otherwise the response decides what the badge shows; a
     * non-numeric or empty response leaves the badge as it was.
     */
    private fun queryLNewMsgCount() {
        if (AppConfig.isLogin()) {
            startRequest(
                    GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryMessageCount(RequestParamsBuilder().build() as MutableMap<String, Any>),
                    object : CommSubscriber<BaseResponse<String>>(mActivityCtx, "") {
                        override fun onResponse(response: BaseResponse<String>) {
                            // The data must be non-empty and all digits before parsing, so a
                            // response like "abc" or "" is ignored rather than crashing parseInt.
                            if (response.data.isNullOrEmpty().not() && TextUtils.isDigitsOnly(response.data)) {
                                if (Integer.parseInt(response.data) > 0) {
                                    view!!.findViewById<BGABadgeView>(R.id.img_new).visibility = View.VISIBLE
                                } else {
                                    view!!.findViewById<BGABadgeView>(R.id.img_new).visibility = View.GONE
                                }
                                val count = Integer.parseInt(response.data)
                                if (count > 0) {
                                    // Traced: data "150" shows "99+", "7" shows "7", and "0" hides
                                    // both the view and the badge text.
                                    if (count > 99) {
                                        view!!.findViewById<BGABadgeView>(R.id.img_new).showTextBadge("99+")
                                    } else {
                                        view!!.findViewById<BGABadgeView>(R.id.img_new).showTextBadge(count.toString())
                                    }
                                } else {
                                    view!!.findViewById<BGABadgeView>(R.id.img_new).hiddenBadge()
                                }
                            }
                        }
                    }
            )
        }
    }

    /**
     * Lets only one understood intent per listening session reach dealAiIntent. It is cleared when
     * an intent is sent and set again by startVoiceNlp or by a non-empty getAiPath response.
     */
    var isAibegin = true
    /**
     * Copies only the postings list into the shared mRuxin and redraws everything, because
     * mRuxin's position depends on how many widgets are currently listed.
     */
    private fun getRuxinCircle() {
        startRequest(
                GTNetworkManager.getInstance().create(MainApiService::class.java).getRuxinCircle(RequestParamsBuilder().build() as MutableMap<String, Any>),
                object : CommSubscriber<BaseResponse<RuxinWholeBean>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<RuxinWholeBean>) {
                        response.data?.let {
                            mRuxin.postingsList = it.postingsList
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                }
        )
    }

    /**
     * Fires five independent requests: widgets, applets, postings, background, banner, followed by
     * the badge query. None waits for another, so each callback must only touch its own data.
     */
    private fun loadHomeTab() {
        // 加载首页源数据
        startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getRecommendationHomeWidget(
                        RequestParamsBuilder()
                                .putString("blockType", "EXIST")
                                .putString("townId", AppConfig.getCurrentTownId())
                                .putString("tabType", "HOME")
                                .buildRequestBody(),
                        RequestParamsBuilder()
                                .putInt("p", 1)
                                .putInt("c", 50)
                                .build() as MutableMap<String, Any>
                ),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity>) {
                        // Rebuilds the whole list from scratch so cached or previous widgets are
                        // replaced, not duplicated.
                        mItems.clear()
                        mWidges.clear()
                        mItems.add(mHeader)
                        response.data.list?.let {
                            if (it.isNullOrEmpty().not()) {
                                for (item in it) {
                                    // A widget with neither content list nor info list is dropped;
                                    // for example, three returned widgets with one empty yield
                                    // header, two widgets and the posting block.
                                    if (item.recommendationContentResponseDTOList.isNullOrEmpty() && item.recommendationInfoList.isNullOrEmpty()) {
                                        continue
                                    }
                                    mWidges.add(item)
                                }
                                mItems.addAll(mWidges)
                            }
                        }
                        // The posting block is appended even when no widgets came back, so the
                        // list is then header plus mRuxin.
                        mItems.add(mRuxin)
                        mAdapter.notifyDataSetChanged()
                        // Stores the filtered widgets, not the raw response, so a cold start shows
                        // the same set as the last successful load.
                        mCacheUtil.put("mainWidgets", GsonUtils.toJson(mWidges))
                    }
                }
        )
        // These start immediately after the widget request is queued, not after its response.
        loadApplet()
        getRuxinCircle()
        // 加载背景图源地址
        startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryAppBackground(
                        AppConfig.getCurrentTownId(),
                        "EXIST",
                        RequestParamsBuilder().build() as MutableMap<String, Any>
                ),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.AppBackgroundEntity>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<MainHomepageEntity.AppBackgroundEntity>) {
                        // Only the background URL changes; the rest of the header is untouched and
                        // re-bound at position 0.
                        mHeader.bannerImgUrl = response.data.bannerImgUrl
                        mAdapter.notifyItemChanged(0)
                    }
                }
        )
        // 加载轮播图
        startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryBanner(
                        RequestParamsBuilder()
                                .putString("townId", AppConfig.getCurrentTownId())
                                .build() as MutableMap<String, Any>
                ), object : CommSubscriber<BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>) {
                // Saving the whole header after the banner changes also captures whatever applet
                // or announcement data it holds at that moment.
                mHeader.banner = response.data
                mAdapter.notifyItemChanged(0)
                mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
            }

        })

        queryLNewMsgCount()
    }

    /**
     * 加载小程序
     */
    private fun loadApplet() {
        // Fetches the header's applet entries with a fixed terminalId; it runs on every home
        // reload and on the commonquery_refresh_applet event.
        startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getHomeApplet(
                        RequestParamsBuilder()
                                .putString("blockType", "EXIST")
                                .putString("townId", AppConfig.getCurrentTownId())
                                .putString("terminalId", "130")
                                .buildRequestBody()
                ), object : CommSubscriber<BaseResponse<List<MainHomepageEntity.AppletEntity>>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<List<MainHomepageEntity.AppletEntity>>) {
                // Replaces the applet list outright and caches the header, so loadCache can
                // restore applets on the next start.
                mHeader.applet = response.data as MutableList<MainHomepageEntity.AppletEntity>
                mAdapter.notifyItemChanged(0)
                mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
            }

        }
        )
    }

    /**
     * Restores only applet and announcement from the cached header; banner and background URLs
     * always come fresh from the network. Cached widgets are appended after the header already in
     * mItems.
     */
    private fun loadCache() {
        try {
            // Any parse failure, for example malformed cached JSON, drops to the catch and the
            // screen simply waits for network data.
            val cacheHeader = GsonUtils.fromJson2(mCacheUtil.getAsString("mainHeader"), MainHomepageEntity.HeaderEntity::class.java)
            cacheHeader?.apply {
                mHeader.applet = cacheHeader.applet
                mHeader.announcement = cacheHeader.announcement
            }
            // An absent or empty cached array leaves the list as header only.
            val cacheWidgets = GsonUtils.fromJsonArray(mCacheUtil.getAsString("mainWidgets"), MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java)
            if (cacheWidgets.isNullOrEmpty().not()) {
                mItems.addAll(cacheWidgets)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even after a cache failure, so the header is always shown before loadLatestData
        // starts the requests.
        mAdapter.notifyDataSetChanged()
        loadLatestData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_homepage
    }

    /**
     * Sets up pull-to-refresh without load-more, the second floor, the first-use assistant hint
     * and click, and the scroll-driven toolbar fade.
     */
    override fun initView(view: View?) {
        this.view!!.findViewById<SmartRefreshLayout>(R.id._refresh).setEnableLoadMore(false)
        this.view!!.findViewById<SmartRefreshLayout>(R.id._refresh).setEnableRefresh(true)
        controlSecondFloor()
        // A change duration of 0 keeps the frequent notifyItemChanged(0) header updates from
        // cross-fading.
        this.view!!.findViewById<RecyclerView>(R.id.rw_main).itemAnimator?.changeDuration = 0
        // IS_OPEN_AI stays false until the assistant button is first tapped; while false, an
        // animated hint is shown on the button.
        var isFirstAi = UserInfoHelper.getBoolean("IS_OPEN_AI")
        if (!isFirstAi) {
            val aPng = APNGDrawable(AssetStreamLoader(mActivityCtx, "icon_first_ai.png"))
            this.view!!.findViewById<ImageView>(R.id.img_first_ai).setImageDrawable(aPng)
        }
        // Re-reads the flag on each tap because the first tap changes it. First tap: store true
        // and show the guide, whose dismissal leads to openAi. Later taps: openAi directly.
        this.view!!.findViewById<ImageView>(R.id.img_ai).setOnVoidFastClickListener {
            isFirstAi = UserInfoHelper.getBoolean("IS_OPEN_AI")
            MobclickAgent.onEvent(mActivityCtx, "index_AI_click")
            this.view!!.findViewById<ImageView>(R.id.img_first_ai).setImageDrawable(null)
            if (isFirstAi.not()) {
                UserInfoHelper.putBoolean("IS_OPEN_AI", true)
                showGuideView()
            } else {
                openAi()
            }
        }
        // Must run after the RecyclerView exists; it attaches the scroll listener that drives the
        // toolbar background.
        HandleScrollAnimation()
    }

    /**
     * Highlights the assistant button with a dimmed overlay and a SimpleComponent.
     */
    private fun showGuideView() {
        val builder = GuideBuilder()
        builder.setTargetView(view!!.findViewById<ImageView>(R.id.img_ai))
                .setAlpha(150)
                .setHighTargetGraphStyle(1)
                .setHighTargetPadding(10)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
            }

            // Dismissing the guide posts commonclose_ai_tips, which onEvent turns into openAi, so
            // the assistant starts right after the first-use guide.
            override fun onDismiss() {
                RxBusHelper.post(BaseEvent.withType("commonclose_ai_tips"))
            }
        })
        builder.addComponent(SimpleComponent())
        val guide = builder.createGuide()
        guide.show(mActivityCtx as Activity)
    }

    /**
     * RxPermissions' request emits true only when every listed permission is granted; any denial
     * shows a toast and the assistant does not start.
     */
    private fun openAi() {
        RxPermissions(this)
                .request(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        // Plays the cue, opens the voice panel and starts recording, in that
                        // order, once all permissions are granted.
                        openAssetMusics()
                        // the voice panel, over the home while the assistant listens
                        startActivity(Intent(mActivityCtx, com.dratavia.ideallife.activity.AiManageDialogActivity::class.java))
                        startVoiceNlp()
                    } else {
                        ToastUtils.showShort("请重启应用允许请求的权限")

                    }
                }
    }


    /**
     * Reuses one agent across sessions, resets the one-intent gate, then wakes the agent and
     * starts audio recording; the wakeup message goes first so recording begins on an awake agent.
     */
    private fun startVoiceNlp() {
        createAgent()
        isAibegin = true   // this session's understood intent is handed on once
        mAIUIAgent?.sendMessage(AIUIMessage(AIUIConstant.CMD_WAKEUP, 0, 0, "", null))
        mAIUIAgent?.sendMessage(AIUIMessage(AIUIConstant.CMD_START_RECORD, 0, 0, "data_type=audio", null))
    }

    /**
     * Wires the pull-down header: a normal refresh reloads the page, pulling moves the
     * second-floor image and fades the toolbar, and the two-level listener runs when the second
     * floor is reached.
     */
    private fun controlSecondFloor() {
        view!!.findViewById<SmartRefreshLayout>(R.id._refresh).setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(1000)
            }

            // Reloads from the network but ends the refresh animation after a fixed 1000 ms delay,
            // independent of when the requests finish.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadLatestData()
                refreshLayout.finishRefresh(1000)
            }

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                // The image slides down with the pull but stops flush with the layout's bottom.
                // Traced with image height 800, layout 1600: offset 300 gives min(-500, 800) =
                // -500; offset 2000 gives min(1200, 800) = 800.
                view!!.findViewById<ImageView>(R.id.second_floor).translationY = Math.min(offset - view!!.findViewById<ImageView>(R.id.second_floor).height, view!!.findViewById<SmartRefreshLayout>(R.id._refresh).layout.height - view!!.findViewById<ImageView>(R.id.second_floor).height).toFloat()
                // Toolbar opacity falls as the pull approaches the header height: percent 0.4
                // gives alpha 0.6, and any percent of 1 or more gives 0.
                view!!.findViewById<RelativeLayout>(R.id.toolbar).alpha = 1 - Math.min(percent, 1f)
            }

            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                // Whenever the layout leaves the TwoLevel state, the second-floor content fades
                // out over one second.
                if (oldState == RefreshState.TwoLevel) {
                    view!!.findViewById<FrameLayout>(R.id.second_floor_content).animate().alpha(0f).setDuration(1000)
                }
            }
        })
        // With mIsSecondOpen at its initial false, a deep pull does not enter the second floor.
        view!!.findViewById<TwoLevelHeader>(R.id._header).setEnableTwoLevel(mIsSecondOpen)
        view!!.findViewById<TwoLevelHeader>(R.id._header)
            .setOnTwoLevelListener(OnTwoLevelListener { refreshLayout ->
                view!!.findViewById<FrameLayout>(R.id.second_floor_content).animate().alpha(1f).setDuration(2000)
                CommonBusinessUtils.navigatorVirtualWeb(
                        mActivityCtx,
                        "/square/avtivityDetail?id=8",
                        true,
                        true,
                        null)
                // One second after reaching the second floor, the header is closed and its content
                // fades out again.
                refreshLayout.layout.postDelayed({
                    view!!.findViewById<TwoLevelHeader>(R.id._header).finishTwoLevel()
                    view!!.findViewById<FrameLayout>(R.id.second_floor_content).animate().alpha(0f).setDuration(1000)
                }, 1000)
                // The lambda's result is the listener's return value, so the second-floor answer
                // follows mIsSecondOpen.
                mIsSecondOpen
            })
    }

    /**
     * Marks the notice with this id as read on the server. On success it leaves mHeader's data
     * unchanged, re-binds the header and re-saves it to the cache.
     */
    private fun refreshNotice(id: Int) {
        startRequest(
                GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .saveRead(RequestParamsBuilder().putInt("id", id).buildRequestBody()),
                object : CommSubscriber<BaseResponse<String>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<String>) {
                        mAdapter.notifyItemChanged(0)
                        mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
                    }
                }
        )
    }

    /**
     * The white toolbar background starts transparent at the top of the list and becomes opaque as
     * the header scrolls away.
     */
    private fun HandleScrollAnimation() {
        // Threshold in pixels; at a density of 3, 60 dp becomes 180 px.
        val titleThreshold = DisplayUtil.dip2px(mActivityCtx, 60.0f)
        // -1 is the int 0xFFFFFFFF, opaque white; visibility is then driven only through alpha.
        view!!.findViewById<View>(R.id._tool_background).setBackgroundColor(-1)
        // Guards against adding a second divider decoration if initView runs again for the same
        // RecyclerView.
        if (view!!.findViewById<RecyclerView>(R.id.rw_main).itemDecorationCount == 0) {
            view!!.findViewById<RecyclerView>(R.id.rw_main).addItemDecoration(SingleLineLinearlayoutDecoration(mActivityCtx, 12))
        }
        // A large view cache keeps widget rows bound while off screen; with change animations off,
        // header refreshes do not flicker.
        view!!.findViewById<RecyclerView>(R.id.rw_main).setItemViewCacheSize(200)
        (view!!.findViewById<RecyclerView>(R.id.rw_main).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        view!!.findViewById<RecyclerView>(R.id.rw_main).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The header is at adapter position 0. When it is not laid out, holder is null and
                // the alpha keeps its last value.
                val holder = recyclerView.findViewHolderForAdapterPosition(0)
                val mTargetX = DisplayUtil.getScreenWidth(mActivityCtx) / 2f - view!!.findViewById<TextView>(R.id.txt_area_name).width / 2f - DisplayUtil.dip2px(mActivityCtx, 12.0f)
                if (holder != null) {
                    val item = holder.itemView
                    // Traced with a 180 px threshold: header top -90 gives alpha 0.5, top -400
                    // gives 1.
                    val distance = abs(item.top)
                    if (distance <= titleThreshold) {
                        view!!.findViewById<View>(R.id._tool_background).alpha = distance.toFloat() / titleThreshold
                    } else {
                        view!!.findViewById<View>(R.id._tool_background).alpha = 1f
                    }
                }
            }
        })
    }

    /**
     * Also refreshes the badge when the host activity resumes.
     */
    override fun onResume() {
        super.onResume()
        queryLNewMsgCount()
    }

    /**
     * Sends the whole task to the background instead of closing the activity, and always returns
     * true.
     */
    override fun onBackPressed(): Boolean {
        (mActivityCtx as Activity?)?.moveTaskToBack(false)
        return true
    }

    /**
     * Created lazily by createAgent and kept for the fragment's lifetime, so all voice sessions
     * share one agent and one listener.
     */
    private var mAIUIAgent: AIUIAgent? = null

    /**
     * The listener maps agent events to RxBus events: speech start, intermediate input,
     * completion, and, through dealAiIntent, a result.
     */
    private fun createAgent() {
        // A second call returns early, so the listener is registered once.
        if (mAIUIAgent != null) return
        mAIUIAgent = AIUIAgent.createAgent(mActivityCtx, getAIUIParams()) { event ->
            when (event.eventType) {
                // Only the begin-of-speech VAD signal is forwarded; other VAD signals are ignored.
                AIUIConstant.EVENT_VAD -> if (event.arg1 == AIUIConstant.VAD_BOS) RxBusHelper.post(BaseEvent.withType("commonai_begin"))
                AIUIConstant.EVENT_RESULT -> {
                    // The result's info JSON names, in data[0], the sub type and the cnt_id key.
                    // The actual payload bytes are stored in event.data under that key.
                    val data = JSONObject(event.info).getJSONArray("data").getJSONObject(0)
                    // Decodes the payload bytes with the platform default charset and parses them
                    // as JSON; a missing key or non-JSON bytes throw inside the listener.
                    val content = JSONObject(String(event.data.getByteArray(data.getJSONArray("content").getJSONObject(0).getString("cnt_id"))!!))
                    showTip(content.toString())
                    // "iat" results only signal input in progress. "nlp" results carry
                    // semantic[0].intent, which is either empty, ending the session, or passed
                    // once to dealAiIntent.
                    when (data.getJSONObject("params").getString("sub")) {
                        "iat" -> RxBusHelper.post(BaseEvent.withType("commonai_input"))
                        "nlp" -> content.getJSONObject("intent").optJSONArray("semantic")?.optJSONObject(0)?.optString("intent").let {
                            if (it.isNullOrEmpty()) RxBusHelper.post(BaseEvent.withType("commonai_completed"))   // not understood
                            else if (isAibegin) { isAibegin = false; dealAiIntent(it) }
                        }
                    }
                }
                // Any agent error ends the session for listeners of commonai_completed; the code
                // and info are only logged.
                AIUIConstant.EVENT_ERROR -> {
                    showTip("错误: ${event.arg1} ${event.info}")
                    RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                }
            }
        }
    }

    /**
     * Tips go to the debug log under the AIUI tag and are not shown on screen.
     */
    private fun showTip(str: String) {
        LogUtil.d("AIUI", str)
    }

    /**
     * 取配置文件
     *
     * @return
     */
    private fun getAIUIParams(): String {
        // Returns "" if the asset cannot be read, and the raw file text if it is not valid JSON,
        // because params was assigned before the JSON parse failed.
        var params = ""
        val assetManager = resources.assets
        try {
            val ins = assetManager.open("cfg/aiui_phone.cfg")
            // Reads the whole asset in one call, sized by available().
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            ins.close()
            params = String(buffer)
            // A successful parse re-serialises the config, so what reaches the agent is the
            // JSONObject's compact form.
            val paramsJson = JSONObject(params)
            params = paramsJson.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return params
    }

    /**
     * Asks the server which link matches the recognised intent in the current town; a null town id
     * is sent as "".
     */
    private fun dealAiIntent(intent: String) {
        startRequest(
                GTNetworkManager.getInstance().create(MainApiService::class.java).getAiPath(intent, AppConfig.getCurrentTownId()
                        ?: "", RequestParamsBuilder().build() as MutableMap<String, Any>),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>(mActivityCtx, "") {
                    // A failed request still posts commonai_completed so the voice panel is not
                    // left waiting.
                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                    }

                    override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>) {
                        // Only a non-null link produces commonai_result and reopens the one-intent
                        // gate. An empty response ends the session with the gate still closed
                        // until the next startVoiceNlp.
                        response.data?.let {
                            RxBusHelper.post(BaseEvent.withType("commonai_result").apply {
                                setParams(HashMap<String, Any>().apply {
                                    put("result", it)
                                })
                            })
                            isAibegin = true
                        }
                        // Posted after the result event in every successful response, so listeners
                        // see result first, then completion.
                        RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                    }
                }
        )
    }

    /**
     * Reacts to app-wide RxBus events; unhandled types, including commonlogin, do nothing.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            "commonlogin" -> {

            }
            "commonclose_ai_tips" -> {
                // The follow-up to dismissing the first-use guide, and also reached by any other
                // poster of this event.
                openAi()
            }
            "commonrefresh_tab" -> {
                view!!.findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()
                // loadLatestData sets the label too; both refresh and logout reload all home data
                // for the current area.
                loadLatestData()
            }
            "chooseLocation" -> {
                // Opens the house picker directly, without the login and location-permission
                // checks of the toolbar click.
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/selectCity?type=changeHouse")
            }
            "commonquery_refresh_applet" -> {
                loadApplet()
            }
            "commonsave_msg_read" -> {
                // The id comes as the poster typed it: an Int from the announcement list, a String from the notice widget.
                val id = baseEvent.params["id"].toString().toInt()
                // Any value whose text is not a plain integer makes toInt() throw before the
                // request is made.
                refreshNotice(id)
            }
            "commonquery_message_count" -> {
                // Events without params are ignored; any non-empty params trigger the badge query.
                if (baseEvent.params.isNullOrEmpty()) {
                    return
                }
                queryLNewMsgCount()
            }
            "commonlogout" -> {
                // After logout the area label and home data are reloaded; queryLNewMsgCount then
                // skips itself because the user is no longer logged in.
                view!!.findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()
                loadLatestData()
            }
            else -> {

            }
        }
    }

}
