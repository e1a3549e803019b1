/*
 * Hosts the app's main screen: a main web view that loads the H5 pages, a launch fragment, an
 * updater fragment and a bottom tab bar of native fragments. At start it settles privacy consent,
 * initialises SDKs and reads the login data that the H5 layer saved in preferences, which sets the
 * network headers and triggers a launch-advert query. Once a LaunchFinishEvent arrives it starts
 * the updater, either sends the user to login or builds the tab pages from cache and network,
 * binds a SIP intercom service when talkback is enabled, and opens any applet passed in by a view
 * intent. Later, string-typed events from the bus drive tab visibility, payment callbacks, login,
 * logout and tab jumps. The shared state that needs care is the pair tabs/tabFragments, whose
 * indexes must stay in step for pageOf, and the pending web upload callbacks, which the chooser
 * listeners set and onActivityResult answers.
 */
package com.dratavia.ideallife.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.PersistableBundle
import android.os.RemoteException
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocationClient
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.facebook.stetho.Stetho
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GTSubscriber
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.commonservice.network.converter.ResultException
import com.dratavia.ideallife.BuildConfig
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.api.MainApiService
import com.dratavia.ideallife.func.main.LinkFragment
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.func.main.UserFragment
import com.dratavia.ideallife.func.model.FullLaunchBean
import com.dratavia.ideallife.helper.JPushHelper
import com.dratavia.ideallife.helper.WechatHelper
import com.dratavia.ideallife.launch.LaunchAdvertsBean
import com.dratavia.ideallife.launch.LaunchFinishEvent
import com.dratavia.ideallife.launch.LaunchFragment
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.ideallife.updater.Updater
import com.dratavia.ideallife.updater.UpdaterFragment
import com.dratavia.ideallife.utils.DetectUtils
import com.dratavia.ideallife.utils.DownloadUtils
import com.dratavia.ideallife.utils.sHA1
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.TotalGiftAcEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.data.homepage.TabTotalEntity
import com.dratavia.module_common_business.data.owner.ApplyInfoEntity
import com.dratavia.module_common_business.function.multipay.MultiPayActivity
import com.dratavia.module_common_business.utils.AndroidBug5497Workaround
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.OkHttpHelper
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.module_common_business.view.PrivacyDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.telvozo.cloud.intercom.manager.IntercomManager
import com.leo.kaituozheng.module_safecall.SafeCallApiService
import com.leo.kaituozheng.module_safecall.SipInfoEntity
import com.sollenia.base.MrSdk
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.AndroidBottomSoftBar
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.syletro.bean.CallHistoryBean
import com.syletro.intercom.ISipAidlInterface
import com.syletro.intercom.SCallBackListener
import com.syletro.service.PjsipService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import me.iwf.photopicker.PhotoPicker

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MainNativeActivity : BaseDrataviaActivity() {

    /**
     * The fragment most recently shown by switchPages; onBackPressed and onActivityResult offer
     * events to it before the web view handles them.
     */
    var currentFragmet: BaseDrataviaFragment? = null
    private var iSipAidlInterface: ISipAidlInterface? = null
    /**
     * Read from preferences in initView and true until onMessageEvent stores false. It decides
     * whether login data is read before the privacy dialog and whether the login page opens after
     * launch.
     */
    var isFirstOpen: Boolean = false
    /**
     * Set by judgeAdv when the advert query fails with AUTH_0035, which makes onMessageEvent jump
     * to the last page; the commonchoose_project event clears it.
     */
    private var isH5expired: Boolean = false
    var lastTownId: String? = null
    private var mRootView: FrameLayout? = null
    var mShakeUtils: ShakeUtils? = null
    var mUser: ApplicationDataEntity.ApplicationUserInfoEntity? = null
    private var mainFragment: MainHomepageFragment? = null
    /**
     * JSON text from the params query of an openapp view intent; it is parsed and handed to
     * openApplet, either at once for new intents or after launch finishes.
     */
    private var schemeData: String? = null
    /**
     * sipAccount, sipPassword and sipServcer are filled by onRegisterSip and read when the service
     * connects, so they must be set before switchTalBack binds.
     */
    private var sipAccount: String? = null
    private var sipPassword: String? = null
    private var sipServcer: String? = null
    /**
     * Tab bar visibility, saved in onPause and reapplied in the resume and restore callbacks, so
     * that hide and show requests from H5 outlast a pause.
     */
    private var tabVisibility: Int = 0
    private var userFragment: UserFragment? = null
    /**
     * True once judgeAdv found the advert image already on disk; onMessageEvent then loads the
     * cached tabs, because that branch of judgeAdv does not.
     */
    var loadAdvSuccess = false
    /**
     * True only when thunderLoadData parsed a non-empty access token; otherwise onMessageEvent
     * takes the login route.
     */
    var thunderLoadSuccess = false
    var isLogin = false
    /**
     * Tab entries in display order, including HOME and MY, which get no LinkFragment of their own.
     */
    internal var tabs = ArrayList<TabTotalEntity.SingleTabEntity>()
    /**
     * Page list built by loadData: mainFragment first, one LinkFragment per tab other than HOME
     * and MY, userFragment last. Example: tabs [HOME, SQUARE, MARKET, MY] give [main, square,
     * market, user]. It must be rebuilt whenever tabs changes, or pageOf points at the wrong page.
     */
    private var tabFragments = ArrayList<BaseDrataviaFragment>()
    internal val mFragmentContainerHelper = FragmentContainerHelper()
    /**
     * Created on the thread that builds the activity; used to delay the login navigation after the
     * first launch.
     */
    private var mHandler = Handler()
    /**
     * Window in milliseconds after a refusal within which the privacy dialog is skipped.
     */
    private val PRIVACY_GAP = 500
    /**
     * Preference file holding the debug URL, the first-open flag and nativeStorageKey, which
     * thunderLoadData reads.
     */
    private val mSP = SPUtils.getInstance("MainActivity")
    /**
     * Placed in the launch container by initView; judgeAdv shows the advert in it or hides it on
     * error.
     */
    private val mLaunchFragment = LaunchFragment()
    private var mUpdaterFragment = UpdaterFragment()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 120 is the location request. An empty result array, as from a cancelled
        // request, posts nothing.
        if (requestCode == 120 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the main web view fetches the location first; on denial only the event
                // is posted, so chooseLocation listeners run in both cases.
                findViewById<BaseWebView>(R.id._virtual_web).getLocation(this)
                RxBusHelper.post(BaseEvent.withType("chooseLocation"))
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                RxBusHelper.post(BaseEvent.withType("chooseLocation"))
            }

        }
    }

    /**
     * 检查用户是否已阅读并同意隐私协议
     */
    private fun judgePrivacy(context: Context) {
        // Defaults to false when nothing is stored, so a first run always takes the dialog path.
        val isPrivacyAccpet = UserInfoHelper.getUserData("is_privacy_accept", Boolean::class.java) ?: false
        // Null when the user never refused; otherwise the time of the last refusal, written by the
        // cancel button.
        val lastRefuseTime: Long? = UserInfoHelper.getUserData("LAST_REFUSE", Long::class.java)
        // Consent already given: initialise with consent and read the stored H5 login data
        // straight away.
        if (isPrivacyAccpet) {
            sdkInit(true)
            thunderLoadData()
        } else {
            // On a later run the stored login data is read before the user answers; on the first
            // open it is skipped, because onMessageEvent takes the login route anyway.
            if (!isFirstOpen) {
                thunderLoadData()
            }
            // Neither button reads login data: refusing initialises without consent and records
            // the time, agreeing initialises with consent.
            val dialog = PrivacyDialog.Builder(context)
                    .setLayoutId(com.dratavia.hearttown.R.layout.dialog_privacy_accept)
                    .setOnCancelListener("不同意", object : PrivacyDialog.OnCancelListener {
                        override fun onCancel() {
                            sdkInit(false)
                            UserInfoHelper.putUserData("LAST_REFUSE", System.currentTimeMillis())
                        }
                    })
                    .setOnEnsureListener("同意并继续", object : PrivacyDialog.OnEnsureListener {
                        override fun onEnsure() {
                            sdkInit(true)
                        }
                    })
                    .build()
            val txt = getString(R.string.permission_privacy_content)
            dialog.setmOndialogCreateViewListener(PrivacyAgreementLinksListener(this, txt, context, dialog))
            // Example: refused at time t and run again at t+300 ms means no dialog and
            // sdkInit(false); at t+600 ms the dialog shows again.
            if (lastRefuseTime != null && System.currentTimeMillis() - lastRefuseTime <= PRIVACY_GAP) {
                sdkInit(false)
            } else {
                dialog.show()
            }
        }
    }

    /**
     * May run more than once, for example at start and again on a judgePrivacy event. It stores
     * the choice, so a refusal writes false. The map SDK gets privacy shown as true and agreement
     * as given, and crash reporting and analytics start only with consent.
     */
    private fun sdkInit(agree: Boolean) {
        Stetho.initializeWithDefaults(this)
        UserInfoHelper.putUserData("is_privacy_accept", agree)
        GtFutureLife.getInstance().initPermission()
        MrSdk.initialize(this, agree)
        WechatHelper.initialize(this, "YOUR_WECHAT_APP_ID")
        AMapLocationClient.updatePrivacyShow(this,true,true)
        AMapLocationClient.updatePrivacyAgree(this,agree)
        JPushHelper.initialize(this, agree)
        LogUtil.d("sha1", "sHA1:" + sHA1.getShA1(this));
        if (agree) {
            Bugly.init(this, "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG)
            MobclickAgent.onEvent(this, "index")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main_native_holder

    /**
     * Used by judgeAdv's image download; when that finishes it posts TEMPORARY_FINISH on EventBus
     * and ignores the result.
     */
    private class JudgeAdvCallback : CallbackManager.Callback {
        override fun onSuccess(result: Any?) {
            EventBus.getDefault().post(BaseEvent.withType("TEMPORARY_FINISH"))
        }
    }

    companion object {

        const val EXTRA_ANIM_DURATION = "EXTRA_ANIM_DURATION"

        val TAG: String = MainNativeActivity::class.java.simpleName

        /**
         * Default for the debug URL box, used when nothing was saved and when the box is left
         * empty.
         */
        private const val INDEX_JSSDK = "file:///android_asset/jssdk/jssdkDemo.html"

        private const val INDEX_MAIN = "file:///android_asset/main/index.html"

        private const val IS_FIRST_OPEN = "isFirstOpen"

        /**
         * Preference key for the last URL loaded from the debug box.
         */
        private var SP_KEY_URL = "SP_KEY_URL"
    }

    /**
     * Runs the start-up steps in order. Refresh defaults and the updater's fragment come first,
     * then EventBus registration, which onDestroy undoes. The main web view loads the updater's
     * index URL, and its openUrl is the intent's data string or empty. Privacy and login data, the
     * shake sensor and crash data follow. Last, the scheme data is only stored (doDirect false);
     * opening it waits for onMessageEvent.
     */
    override fun initData() {
        initRefresh()
        Updater.getInstance().initialize(mUpdaterFragment)
        EventBus.getDefault().register(this)
        AppUtils.registerAppStatusChangedListener(this, mAppStatusChangedListener)
        findViewById<BaseWebView>(R.id._virtual_web).loadUrl(Updater.getInstance().indexUrl)
        findViewById<BaseWebView>(R.id._virtual_web).openUrl = intent?.dataString ?: ""
        judgePrivacy(this)
        initSensorManager()
        CrashReport.putUserData(this, "versioncode", BuildConfig.VERSION_CODE.toString())

        jumpFromH5(intent, false)
    }

    /**
     * For an intent delivered to the running activity, the applet opens at once (doDirect true)
     * instead of waiting for launch to finish.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        jumpFromH5(intent, true)
    }

    /**
     * Only an ACTION_VIEW intent whose URI host is openapp updates schemeData; any other intent
     * leaves the earlier value in place. Example: an openapp URI with params={"a":1} stores the
     * text {"a":1}, which is then parsed as a JsonObject.
     */
    private fun jumpFromH5(intent: Intent?, doDirect: Boolean) {
        if (null != intent && intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            if (uri != null && "openapp" == uri.host) {
                schemeData = uri.getQueryParameter("params")
            }
        }
        if (doDirect) {
            if (!schemeData.isNullOrEmpty()) {
                val query = GsonUtils.fromJson2(schemeData, JsonObject::class.java)
                CommonBusinessUtils.openApplet("dratavia://miniapp", query)
            }
        }
    }

    private fun initRefresh() {
        // These creators are static on SmartRefreshLayout, so they apply to every refresh layout
        // made in the process after this call.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            ClassicsHeader(context)//指定为经典Header，默认是 贝塞尔雷达Header
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> ClassicsFooter(context).setDrawableSize(20f) }//指定为经典Footer，默认是 BallPulseFooter
    }



    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        AppUtils.unregisterAppStatusChangedListener(this)
        // Unregisters and unbinds the SIP service if one is bound, while the activity can still
        // unbind.
        switchTalBack(0)
        findViewById<BaseWebView>(R.id._virtual_web).clearHistory()
        super.onDestroy()
        mShakeUtils?.onPause()
        mShakeUtils = null
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Stores tabVisibility under tabStatus, the key onRestoreInstanceState reads.
        outState.putInt("tabStatus", tabVisibility)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key gives 0, which equals View.VISIBLE, and a null bundle falls back to
        // VISIBLE too, so the bar defaults to shown.
        tabVisibility = savedInstanceState?.getInt("tabStatus") ?: View.VISIBLE
        findViewById<LinearLayout>(R.id._tab).visibility = tabVisibility
    }

    /**
     * Mirrors foreground state into AppConfig.isActive for other code; each branch writes only
     * when the value actually changes.
     */
    private val mAppStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity?) {
            if (!AppConfig.isActive) {
                AppConfig.isActive = true
            }
        }

        override fun onBackground(activity: Activity?) {
            if (AppConfig.isActive) {
                AppConfig.isActive = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Captures the current bar state, which may have been changed by hide and show events, so
        // onResume can put it back.
        tabVisibility = findViewById<LinearLayout>(R.id._tab).visibility
        LogUtil.d(TAG, "tab status stored:" + (findViewById<LinearLayout>(R.id._tab).visibility == View.VISIBLE))
    }

    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id._tab).visibility = tabVisibility
        LogUtil.d(TAG, "tab status resumed:" + (findViewById<LinearLayout>(R.id._tab).visibility == View.VISIBLE))
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Applied again once fragments have resumed, with the same value onResume used.
        findViewById<LinearLayout>(R.id._tab).visibility = tabVisibility
        LogUtil.d(TAG, "tab status fragment resumed:" + (findViewById<LinearLayout>(R.id._tab).visibility == View.VISIBLE))
    }

    override fun initView() {
        DetectUtils.closeAndroidPDialog()
        // Button for the order box: opens MultiPayActivity with the typed order number, which may
        // be empty.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val orderNo: String = findViewById<EditText>(R.id.edt_order).text.toString()
                NavRouter.getInstance()
                        .toActivity(this@MainNativeActivity, MultiPayActivity::class.java)
                        .putString("orderNo", orderNo)
                        .setUp()
            }
        })

        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        AndroidBug5497Workaround.assistActivity(this)
        // Posted so that it runs after layout, when paddingTop is known. A negative top margin of
        // the same size pulls the body up under the transparent status bar; example: padding 72 px
        // gives topMargin -72. The same height goes to the web view and to AppConfig.
        findViewById<LinearLayout>(R.id._body).post(object : Runnable {
            override fun run() {
                var params = (findViewById<LinearLayout>(R.id._body).getLayoutParams() as FrameLayout.LayoutParams);
                params.topMargin = -findViewById<LinearLayout>(R.id._body).paddingTop
                findViewById<LinearLayout>(R.id._body).layoutParams = params
                findViewById<BaseWebView>(R.id._virtual_web).statusBarHeight = findViewById<LinearLayout>(R.id._body).paddingTop
                AppConfig.setStatusBarHeight(findViewById<LinearLayout>(R.id._body).paddingTop)
            }
        })

        // Both transactions are committed asynchronously and allow state loss; switchPages later
        // hides these fragments too, since they share this fragment manager.
        supportFragmentManager.beginTransaction().replace(R.id._launch_container, mLaunchFragment).commitAllowingStateLoss()
        supportFragmentManager.beginTransaction().replace(R.id._updater_container, mUpdaterFragment).commitAllowingStateLoss()


        // 主页面初始化
        WebViewManager.setMain(findViewById<BaseWebView>(R.id._virtual_web) as MrWebView)
        // The name main and group MAIN also make up the preference file name
        // BaseWebView_<group>_main that thunderLoadData reads.
        findViewById<BaseWebView>(R.id._virtual_web).register(this, "main", MrWebView.Group.MAIN)
        findViewById<BaseWebView>(R.id._virtual_web).callback = PageLoadLockCallback(this)

        // 底部加载
        findViewById<EditText>(R.id._url).setText(mSP.getString(SP_KEY_URL, INDEX_JSSDK))
        isFirstOpen = mSP.getBoolean(IS_FIRST_OPEN, true)
        findViewById<EditText>(R.id._url).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // 66 is KeyEvent.KEYCODE_ENTER, so Enter in the box loads its text, as the IME
                // Done action below does.
                if (keyCode == 66) {
                    loadUrl()
                    return true
                }
                return false
            }
        })

        findViewById<EditText>(R.id._url).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loadUrl()
                    return true
                }
                return false
            }
        })

        // Release builds collapse the URL bar to zero height; debug builds keep it for loading
        // arbitrary pages.
        if (!BuildConfig.DEBUG) {
            findViewById<LinearLayout>(R.id._url_layout).layoutParams.height = 0
        }
        // Alpha 0 hides the loader while it keeps its place in the layout.
        findViewById<ProgressBar>(R.id._loading).alpha = 0F

        findViewById<Button>(R.id._go).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // An empty box is reset to the jssdk page before the URL is saved and loaded.
                if (findViewById<EditText>(R.id._url).text.toString().length == 0) {
                    findViewById<EditText>(R.id._url).setText(INDEX_JSSDK)
                }
                mSP.put(SP_KEY_URL, findViewById<EditText>(R.id._url).text.toString())
                loadUrl()
            }
        })

        AndroidBottomSoftBar.isNavigationBarExist(this, object : AndroidBottomSoftBar.OnNavigationStateListener {
            override fun onNavigationState(isShowing: Boolean, navigationHeight: Int) {
                // When a navigation bar is shown, the content's bottom margin is set to its height
                // so the bar does not cover the page.
                if (isShowing) {
                    var params = getRealContenView()?.getLayoutParams() as FrameLayout.LayoutParams?
                    if (params != null) {
                        params.bottomMargin = navigationHeight
                    }
                }
                LogUtil.d("shit", "shit show" + isShowing)
            }
        })

        // Installs the video and upload listeners on the main web view; commonweb_holder_destroyed
        // installs them again on the replacement main web view.
        initWebApi(findViewById<BaseWebView>(R.id._virtual_web))
    }

    private fun initSensorManager() {
        // Listening starts here and stops in onDestroy, which calls onPause and drops the
        // instance.
        mShakeUtils = ShakeUtils(this)
        mShakeUtils?.onResume()
        //摇一摇事件
        mShakeUtils?.onShakeListener = object : ShakeUtils.OnShakeListener {
            override fun onShake() {
                // Shaking toggles the debug pad only in debug mode: the first shake creates it,
                // the next destroys it. Otherwise a shake asks for the safety alarm.
                if (!AppConfig.isDebugMode) {
                    return SafeguardAlarmShakeListener(this@MainNativeActivity).onShake()
                }
                if (DebugPadManager.mView == null) {
                    DebugPadManager.initDebugPad(this@MainNativeActivity)
                    LogUtil.i(TAG, "BugReport:" + CommonBusinessUtils.getVersionStr())
                } else {
                    DebugPadManager.destroyDebugPad()
                }
            }
        }
    }

    private fun initWebApi(web: BaseWebView) {
        // Entering full screen hides the web view, moves the player view into the video container
        // and forces landscape; leaving removes it and restores the web view in portrait.
        web.mVideoScreenChangeListener = object : BaseWebView.OnVideoScreenChangeListener {
            override fun onScreenChange(fullScreen: Boolean, view: View?) {
                if (fullScreen) {
                    findViewById<BaseWebView>(R.id._virtual_web).visibility = View.GONE
                    findViewById<FrameLayout>(R.id._video_container).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id._video_container).addView(view)
                    this@MainNativeActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    findViewById<FrameLayout>(R.id._video_container).removeAllViews()
                    findViewById<FrameLayout>(R.id._video_container).visibility = View.GONE
                    findViewById<BaseWebView>(R.id._virtual_web).visibility = View.VISIBLE
                    this@MainNativeActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }

        // Two upload paths: openFileChooser takes the single-Uri callback and uses the system
        // image chooser, while onShowFileChooser takes the array callback and goes through
        // insertImage. Both results come back to onActivityResult under FILECHOOSER_RESULTCODE.
        web.mOnWebFileUploadListener = object : BaseWebView.OnWebFileUploadListener {
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                // Started from the web view's own activity, so the result arrives in that
                // activity's onActivityResult.
                web.mActivity?.startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE)
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mUploadCallbackAboveL = filePathCallback
                insertImage()       //接收图片操作
                // Returning true tells the WebView that the app takes charge of answering
                // filePathCallback.
                return true
            }
        }
    }

    override fun onBackPressed() {
        // The current fragment gets the first chance; if it returns false or there is none, the
        // main web view handles back. super.onBackPressed is not called here.
        if (!(currentFragmet?.onBackPressed() ?: false)) {
            findViewById<BaseWebView>(R.id._virtual_web).onBackPressed()
        }
    }

    private fun loadUrl() {
        // Loads whatever text is in the box without checking it.
        val url = findViewById<EditText>(R.id._url).getText().toString()
        findViewById<BaseWebView>(R.id._virtual_web).loadUrl(url)
    }

    private fun startUpdater() {
        // The updater calls render with the URL that the main web view should load.
        Updater.getInstance().start(object : Updater.Callback {
            override fun render(url: String) {
                findViewById<BaseWebView>(R.id._virtual_web).loadUrl(url)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the web view and the current fragment first, whatever its request
        // code.
        findViewById<BaseWebView>(R.id._virtual_web).onActivityResult(requestCode, resultCode, data)
        currentFragmet?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Nothing pending means the result is not for an upload. This return and the one below
            // skip super.onActivityResult.
            if (mUploadMessage == null && mUploadCallbackAboveL == null)
                return
            // No data means the chooser was cancelled; both callbacks get null and are cleared, so
            // the page can open a chooser again.
            if (data == null) {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL?.onReceiveValue(null)
                    mUploadCallbackAboveL = null
                }
                if (mUploadMessage != null) {
                    mUploadMessage?.onReceiveValue(null)
                    mUploadMessage = null
                }
                return
            }
            // The photo picker returns file paths under KEY_SELECTED_PHOTOS, while the system
            // chooser leaves this null and returns one Uri in data.data.
            val dataList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
            if (mUploadCallbackAboveL != null) {
                uploadImage(dataList)
            } else if (mUploadMessage != null) {
                if (dataList == null) {
                    mUploadMessage?.onReceiveValue(data.data)
                    mUploadMessage = null
                } else {
                    uploadImage(dataList)
                }
            }
        } else {
            // Any other request code drops pending callbacks without answering them.
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL = null
            }
            if (mUploadMessage != null) {
                mUploadMessage = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * BACKGROUND mode can deliver this off the main thread, so UI work below goes through
     * runOnUiThread or the handler. On first open or without stored login data it fetches user
     * info, stores the first-open flag as false and, on first open, opens /login 800 ms later.
     * Otherwise it sets up SIP and the invite check, or unbinds when logged out, loads cached tabs
     * if the advert was found, and jumps to the last page if the session expired. Any stored
     * scheme applet opens at the end.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: LaunchFinishEvent) {
        LogUtil.i(TAG, event.toString())
        startUpdater()
        if (isFirstOpen || !thunderLoadSuccess) {
            judgeLoginStatus(true)
            mSP.put(IS_FIRST_OPEN, false)
            LogUtil.d("bugDetect", "jump login")
            if (this.isFirstOpen) {
                mHandler.postDelayed({
                    CommonBusinessUtils.navigatorVirtualWeb(this@MainNativeActivity, "/login", true, true, null)
                }, 800L)
            }
        } else {
            if (thunderLoadSuccess) {
                if (isLogin) {
                    dealWithSip()
                    dealWithReceiver()
                } else {
                    switchTalBack(0)
                }
                if (loadAdvSuccess) {
                    loadCache()
                }
                if (isH5expired) {
                    runOnUiThread {
                        // The last index is the user page; example: four pages give index 3. An
                        // empty page list does nothing.
                        val count = tabFragments.size - 1
                        if (count < 0) {
                            return@runOnUiThread
                        }
                        mFragmentContainerHelper.handlePageSelected(count)
                        switchPages(count)
                    }
                }
                // A missing area id becomes an empty string, which showProjectChooseDialg ignores.
                showProjectChooseDialg(AppConfig.getCurrentAreaId() ?: "")
            }
        }
        if (!schemeData.isNullOrEmpty()) {
            val query = GsonUtils.fromJson2(schemeData, JsonObject::class.java)
            CommonBusinessUtils.openApplet("dratavia://miniapp", query)
        }
    }

    private val serviceConnection = object : ServiceConnection{
        // On connect: init with the server, register the callback stub, register the account and
        // enable accepting. A RemoteException is only printed, so a failed step leaves the later
        // ones undone.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogUtil.e(TAG,"cf")
            iSipAidlInterface = ISipAidlInterface.Stub.asInterface(service)
            try {
                iSipAidlInterface!!.init(sipServcer)
                iSipAidlInterface!!.registerListener(stub)
                iSipAidlInterface!!.registerSip(sipAccount, sipPassword, sipServcer)
                iSipAidlInterface!!.registerAcceptConditions(true)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtil.e(TAG,"onServiceDisconnected name.getClassName()"+name.className)
            // Clearing the reference means switchTalBack no longer unregisters or unbinds this
            // connection.
            iSipAidlInterface = null
        }
    }

    /**
     * Text of the last registration result reported by heartBeat.
     */
    var message = ""
    /**
     * Callback object handed to the SIP service through registerListener; its methods are invoked
     * by the remote side through the binder.
     */
    internal var stub: SCallBackListener = object : SCallBackListener.Stub() {
        @Throws(RemoteException::class)
        override fun callBack(code: Int, bean: CallHistoryBean) {
            LogUtil.d(MainNativeActivity.TAG, "pisipsevice call back code===$code")

        }

        @Throws(RemoteException::class)
        override fun heartBeat(code: Int, isRegister: Boolean) {
            LogUtil.e(MainNativeActivity.TAG, "sip heartBeat$isRegister")
            if (isRegister) {
                message = "账号注册成功"
            } else {
                message = "账号注册失败"
            }
            LogUtil.d(MainNativeActivity.TAG, message)
        }

        @Throws(RemoteException::class)
        override fun doorStatusCallBack(result: Boolean) {
            if (result) {
                ToastManager.getInstance(this@MainNativeActivity).showToast("开门成功!", 1)
            } else {
                ToastManager.getInstance(this@MainNativeActivity).showToast("开门失败!", 3)
            }
        }
    }

    /**
     * Logged out means unbind. Otherwise it fetches SIP details by the user's phone; a response
     * with data registers, and one without data unbinds.
     */
    internal fun dealWithSip() {
        if (!isLogin) return switchTalBack(0)
        startRequest(GTNetworkManager.getInstance().create(SafeCallApiService::class.java).getSipInfo(RequestParamsBuilder().putString("phone", mUser?.userPhone).build()),
                object : CommSubscriber<BaseResponse<SipInfoEntity>>(this, "") {
                    override fun onResponse(response: BaseResponse<SipInfoEntity>) {
                        response.data?.let { onRegisterSip(it) } ?: switchTalBack(0)
                    }
                })
    }

    /**
     * Fixes the server host, keeps the credentials for the service connection and lets isAnswer
     * decide whether to bind.
     */
    fun onRegisterSip(sip: SipInfoEntity) {
        sipServcer = "fs.morecheng.com"
        sipAccount = sip.sipAccount
        sipPassword = sip.sipPassword
        val isAnswer = sip.isAnswer
        switchTalBack(isAnswer)
    }

    /**
     * isAnswer 1 rebinds: any bound service is unregistered and unbound first, then a new binding
     * is made only if both account and password are non-empty. Any other value only unregisters
     * and unbinds. Example: 0 with nothing bound does nothing.
     */
    internal fun switchTalBack(isAnswer : Int){
        if (1 == isAnswer) {
            if (iSipAidlInterface != null) {
                try {
                    iSipAidlInterface?.unRegisterSip()
                    unbindService(serviceConnection)
                    iSipAidlInterface = null
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

            }
            if (!TextUtils.isEmpty(sipAccount) && !TextUtils.isEmpty(sipPassword)) {
                val serviceIntent = Intent(this, PjsipService::class.java)
                bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            if (iSipAidlInterface != null) {
                try {
                    iSipAidlInterface?.unRegisterSip()
                    unbindService(serviceConnection)
                    iSipAidlInterface = null
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // Dispatches bus events by their type string; types without a branch are ignored.
        when (baseEvent.type) {
            "judgePrivacy" -> {
                // Lets H5 run SDK initialisation again with a consent value taken from the sdkInit
                // param.
                val agree = baseEvent.params["sdkInit"] as Boolean
                sdkInit(agree)
            }
            "wechat_pay_success" -> {
                // The main web view and every registered web view get the callWeiXinPay session
                // callback; BaseWebView instances also run an async callback stored under that
                // name. Entries whose get() returns null are skipped.
                findViewById<BaseWebView>(R.id._virtual_web).executeSessionCallback("app.callWeiXinPay", "")
                WebViewManager.mList.forEach {
                    it.get()?.executeSessionCallback("app.callWeiXinPay", "")
                    (it.get() as? BaseWebView)?.asyncCallback?.get("callWeiXinPay")?.onCallBack()
                }
            }
            "safeguawrdupdate_safeguard_talkback_status" -> {
                dealWithSip()
            }
            "commonhide_tab" -> {
                // The bar state is kept in tabVisibility as well, so onResume does not undo the
                // change.
                findViewById<LinearLayout>(R.id._tab).visibility = View.GONE
                tabVisibility = View.GONE
            }
            "commondownload_apk" -> {
                testDoanload()
            }
            "commonshow_tab" -> {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id._tab).visibility = View.VISIBLE
                    tabVisibility = View.VISIBLE
                }
            }
            "commonthunder_load" -> {
                LogUtil.d(TAG, "receive thunder load")
            }
            "commonjpush_receive" ->{
                // Push payloads carry a cell widget as JSON in data; only widgets without a
                // callParam are opened as links.
                if (baseEvent.params.isNullOrEmpty()) {
                    return
                }
                val data = baseEvent.params["data"] as String
                val entity = GsonUtils.fromJson2(data, MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java)
                if (entity.callParam.isNullOrEmpty()) {
                    CommonBusinessUtils.goLink(this, entity)
                }
            }
            "commonshow_dialog" -> {
            }
            "ruxin_load_more" -> {
                // Page 1 is the first page after home. A non-empty page list always holds home and
                // user, so index 1 exists; example: [main, user] makes it the user page.
                val count = tabFragments.size
                if (count == 0) {
                    return
                }
                mFragmentContainerHelper.handlePageSelected(1)
                switchPages(1)
            }
            "commonquery_message_count" -> {
                if (baseEvent.params.isNullOrEmpty()) {
                    return
                }
                val data = baseEvent.params["data"] as String
                val entity = GsonUtils.fromJson2(data, MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java)
                // USER_0001 selects the last page, the user page. The indicator is moved only when
                // that page is not already current, and the switch itself always runs.
                if ("USER_0001" == entity.code) {
                    val count = tabFragments.size
                    if (count == 0) {
                        return
                    }
                    if (userFragment != currentFragmet) {
                        mFragmentContainerHelper.handlePageSelected(count - 1)
                    }
                    switchPages(count - 1)
                }
                if (entity.callParam.isNullOrEmpty()) {
                    return
                }
                // A widget with a callParam starts an intercom call with it and the user's phone;
                // the result is only logged.
                val r = IntercomManager.startCall(entity.callParam ?: "", mUser?.userPhone ?: "")
                LogUtil.d("Intercom", "the call result is " + r)
            }
            "commonweb_holder_destroyed" -> {
                // After the web holder goes away the virtual web navigates to /findex, and the
                // main web view is moved to this activity with its listeners installed again,
                // because initWebApi sets them on one BaseWebView instance.
                CommonBusinessUtils.navigatorVirtualWeb(this, "/findex", false, true, null)
                val webview = WebViewManager.getMain()
                if (webview != null) {
                    webview.swtichActivity(this)
                    if (webview is BaseWebView) {
                        initWebApi(webview)
                    }
                }
            }
            "commonlogin" -> {
                // Login refreshes user info and the token header, then shows the bar.
                judgeLoginStatus(true)
                findViewById<LinearLayout>(R.id._tab).visibility = View.VISIBLE
            }
            "commonlogout" -> {
                // Logout refreshes user info without refresh and unbinds SIP.
                judgeLoginStatus(false)
                switchTalBack(0)
                Thread(Runnable {
                }).start()
            }
            "commonweb_load_finished" -> {
                val url = baseEvent.params.get("url") as String
                val act = MrActivityManager.current
                if (act != null) {
                    // Loading a URL that contains /application, while AppConfig asks for native
                    // applet opening, routes the current activity to /gt/virtual with
                    // isAppletAuth.
                    if (url.contains("/application") && AppConfig.getOpenAppletFromNative()) {
                        NavRouter.getInstance().withBoolean("isAppletAuth", true).toUri(act, "/gt/virtual")
                    }
                }
            }
            "commonchoose_project" -> {
                // Choosing a project clears the expiry flag. When logged in it reloads tabs, shows
                // the bar, records the town and checks the project; otherwise it first fetches a
                // token through api.token and puts it in the header.
                isH5expired = false
                if (AppConfig.isLogin()) {
                    loadTab()
                    findViewById<LinearLayout>(R.id._tab).visibility = View.VISIBLE
                    lastTownId = AppConfig.getCurrentTownId()
                    showProjectChooseDialg(AppConfig.getCurrentAreaId())
                } else {
                    CommonBusinessUtils.doMainRequest("api.token", object : CallbackManager.Callback {
                        override fun onSuccess(result: Any?) {
                            val token = GsonUtil.getString(result as JsonElement?, "")
                            // An empty token stops here, leaving tabs and bar as they were.
                            if (token.isNullOrEmpty()) {
                                return
                            }
                            GTNetworkManager.getInstance().addHeader("access-token", token)
                            loadTab()
                            findViewById<LinearLayout>(R.id._tab).visibility = View.VISIBLE
                        }
                    })
                }
                Thread(Runnable {
                }).start()
            }
            "commonai_result" -> {
                val widget = baseEvent.params.get("result") as MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
                // appIdentify picks a page or screen; the named cases return early, and any other
                // id falls through to goLink.
                when (widget.appIdentify) {
                    "OnlineSocieties" -> {
                        var size = tabs.size
                        for (i in 0 until size) {
                            if ("SQUARE" == tabs[i].tabType) {
                                // The loops do not stop at a match, so with several tabs of the
                                // same type the last one wins. Example: tabs [HOME, SQUARE,
                                // MARKET, MY] and i = 1 give pageOf 1, the square page.
                                mFragmentContainerHelper.handlePageSelected(pageOf(i))
                                switchPages(pageOf(i))
                            }
                        }
                        return
                    }
                    "OnlineEvents" -> {
                        var size = tabs.size
                        for (i in 0 until size) {
                            if ("SQUARE" == tabs[i].tabType) {
                                mFragmentContainerHelper.handlePageSelected(pageOf(i))
                                switchPages(pageOf(i));
                                // OnlineEvents also asks the square LinkFragment to load its tab
                                // 2.
                                val fragment = tabFragments[pageOf(i)]
                                if (fragment is LinkFragment) {
                                    fragment.aiLoad("2", "https://smart.app.example/open-app/#/fcircle?tab=2")
                                }
                            }
                        }
                        return
                    }
                    "Market" -> {
                        var size = tabs.size
                        for (i in 0 until size) {
                            if ("MARKET" == tabs[i].tabType) {
                                mFragmentContainerHelper.handlePageSelected(pageOf(i))
                                switchPages(pageOf(i))
                            }
                        }
                        return
                    }
                    "RecommendStore" -> {
                        var size = tabs.size
                        for (i in 0 until size) {
                            if ("MARKET" == tabs[i].tabType) {
                                mFragmentContainerHelper.handlePageSelected(pageOf(i))
                                switchPages(pageOf(i))
                            }
                        }
                        return
                    }
                    "InformationRelease" -> {
                        NavRouter.getInstance().toActivity(this, AnnounceListActivity::class.java).setUp()
                        return
                    }
                    else -> {
                    }
                }
                CommonBusinessUtils.goLink(this,widget)
            }
            else -> {
            }
        }
    }

    fun checkGift() {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getCustomerCoupons(RequestParamsBuilder().build() as HashMap<String, Any>?), object : CommSubscriber<BaseResponse<List<TotalGiftAcEntity.SingleGiftAtEntity>>>(this, "") {
            override fun onResponse(response: BaseResponse<List<TotalGiftAcEntity.SingleGiftAtEntity>>) {
                // A null or empty coupon list does nothing; otherwise the gift dialog shows the
                // first coupon's picture and grant type.
                val gift = response.data ?: return
                if (gift.isNullOrEmpty()) {
                    return
                }
                NavRouter.getInstance().toActivity(this@MainNativeActivity, GiftDialogActivity::class.java).putString("url", gift[0].pictureUrl).putInt("grantType", gift[0].grantType).setUp()
            }
        })
    }

    internal fun dealWithReceiver() {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryApplyInfos(RequestParamsBuilder().build() as MutableMap<String, Any>?), object : CommSubscriber<BaseResponse<ApplyInfoEntity>>(this, "") {
            override fun onResponse(response: BaseResponse<ApplyInfoEntity>?) {
                // A response with apply data and a non-null id opens the invite-receive page with
                // the entity as JSON.
                val viewLogBean = response?.data ?: return
                if (viewLogBean.id != null) {
                    NavRouter.getInstance().withString("data", GsonUtils.toJson(viewLogBean)).toUri(this@MainNativeActivity, "/common/inviterReceive")
                }
            }
        })
    }

    private fun testDoanload() {
        val apk = org.json.JSONObject()
        apk.put("fileUrl", "https://files.app.example/download/app_release_latest.apk")
        DownloadUtils.download("https://files.app.example/download/app_release_latest.apk",this@MainNativeActivity)
    }

    /**
     * 从H5本地存储中读取登录信息
     */
    private fun thunderLoadData() {
        // Reads the login data that the H5 layer saved. nativeStorageKey, minus its .model.app
        // suffix, is the prefix of the keys in the main web view's preference file. Each value is
        // expected as quoted, escaped JSON: example, the stored text "{\"accessToken\":\"abc\"}"
        // loses its outer quotes and backslashes and becomes {"accessToken":"abc"}. An empty key
        // stops early with thunderLoadSuccess false.
        try {
            val nativeStorageKey = mSP.getString("nativeStorageKey").replace(".model.app", "").trim()
            if (nativeStorageKey.isEmpty()) {
                thunderLoadSuccess = false
                return
            }
            val nativeStorageSp = SPUtils.getInstance("BaseWebView_" + MrWebView.Group.MAIN + "_main")
            val tokenValue = nativeStorageSp.getString(nativeStorageKey + ".model.token")
            // A value shorter than two characters makes substring throw; the catch below then
            // leaves thunderLoadSuccess false.
            val tokenStr = tokenValue.substring(1, tokenValue.length - 1)
            val userValue = nativeStorageSp.getString(nativeStorageKey + ".model.user")
            val userStr = userValue.substring(1, userValue.length - 1)
            // A missing accessToken casts null to String and also ends in the catch.
            val token = GsonUtils.fromJson2(tokenStr.replace("\\", ""), JSONObject::class.java).get("accessToken") as String
            val wholeUser = GsonUtils.fromJson2(userStr.replace("\\", ""), JSONObject::class.java)
            mUser = GsonUtils.fromJson(wholeUser.getJSONObject("info"), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
            AppConfig.setApplicationUser(mUser)
            // The area header first comes from the user's default area; when a token is present it
            // is replaced by the town's area below.
            GTNetworkManager.getInstance().addHeader("Shop-areaId", mUser?.defaultAreaId ?: "")
            CrashReport.putUserData(this, "mobile", mUser?.userPhone ?: "")
            if (token.isNotEmpty()) {
                thunderLoadSuccess = true
                GTNetworkManager.getInstance().addHeader("access-token", token)
                val townStr = nativeStorageSp.getString(nativeStorageKey + ".model.town.vuex")
                val town = townStr.substring(1, townStr.length - 1)
                val townInfo = GsonUtils.fromJson2(town.replace("\\", ""), JSONObject::class.java)
                // Gson reads JSON numbers into this map as Double, hence the cast and toInt;
                // example: 12.0 becomes "12".
                GTNetworkManager.getInstance().addHeader("Shop-townId", (townInfo.get("townId") as Double).toInt().toString())
                AppConfig.setCurrentTownId((townInfo.get("townId") as Double).toInt().toString())
                AppConfig.setCurrentAreaName(townInfo.get("areaName") as String)
                lastTownId = AppConfig.getCurrentTownId()
                AppConfig.setCurrentAreaId("${townInfo.get("areaId")}")
                GTNetworkManager.getInstance().addHeader("Shop-areaId", AppConfig.getCurrentAreaId() ?: "")
                // Only the exact account type VISITOR counts as logged out; a missing user or type
                // counts as logged in.
                isLogin = "VISITOR" != mUser?.accountType
                AppConfig.setLogin(isLogin)
                // The advert query runs only after the town id and token headers are set, since it
                // sends the town id.
                judgeAdv()
            } else {
                isLogin = false
                AppConfig.setLogin(false)
                thunderLoadSuccess = false
            }
        } catch (e: Exception) {
            thunderLoadSuccess = false
            e.printStackTrace()
        }
    }

    private fun judgeAdv() {
        // Takes the first advert's first 16:9 image. If that file is already cached it is shown
        // now; if not it is downloaded for a later launch and tabs load from cache at once. No
        // adverts, or no 16:9 image, also loads from cache.
        startRequest(GTNetworkManager.getInstance().create(MainApiService::class.java).queryAdv(RequestParamsBuilder().putString("townId", AppConfig.getCurrentTownId()).buildRequestBody()), object : CommSubscriber<BaseResponse<FullLaunchBean>>(this@MainNativeActivity, "") {
            override fun onResponse(response: BaseResponse<FullLaunchBean>) {
                val ads = response.data.startAdvertisementList
                if (ads == null || ads.isEmpty()) {
                    loadCache()
                    return
                }
                try {
                    val ad = response.data.startAdvertisementList!![0]
                    if (ad.imgList.isNullOrEmpty() || ad.imgList!!.none { "16:9" == it.imgResolvingPower }) {
                        loadCache()
                        return
                    }
                    for (item in ad.imgList!!) {
                        if ("16:9" != item.imgResolvingPower) {
                            continue
                        }
                        val downloadUrl = item.imgUrl
                        if (downloadUrl.isNullOrEmpty()) {
                            return
                        }
                        // File name is the text after the last slash; example: .../img/splash.jpg
                        // gives splash.jpg.
                        var fileName: String = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length)
                        //设置缓存路径
                        val mCacheDir = File(System.getProperty("java.io.tmpdir"))
                        val sandBoxPath = File(filesDir, "sandbox")
                        // The download params below name the same folder, file name and cache
                        // root, so a finished download lands where the next launch looks.
                        var imgFile = File(File(mCacheDir, "/LaunchAdv"), fileName)
                        if (imgFile.exists()) {
                            val advBean = LaunchAdvertsBean()
                            advBean.isSkip = ad.isSkip
                            advBean.showTime = ad.showTime
                            ad.imgPath = imgFile.absolutePath
                            mLaunchFragment.showAdv(ad)
                            // This branch leaves the cached tabs to onMessageEvent, which loads
                            // them when this flag is set.
                            loadAdvSuccess = true
                        } else {
                            var params = JsonObject()
                            params.addProperty("path", "/LaunchAdv")
                            params.addProperty("url", downloadUrl)
                            params.addProperty("filename", fileName)
                            params.addProperty("{CACHE}", mCacheDir.absolutePath)
                            loadCache()
                            OkHttpHelper.default.download(params, CallbackManager.build(JudgeAdvCallback()))
                        }
                        // Only the first 16:9 image is used.
                        break
                    }
                    LogUtils.d("Adv","test")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // On error the launch fragment is hidden and tabs load from cache; AUTH_0035 also
                // marks the session expired.
                mLaunchFragment.hide()
                loadCache()
                if (t is ResultException && "AUTH_0035" == t.code) {
                    isH5expired = true
                }
            }
        })
    }

    internal fun loadCache() {
        // Reads the homeTab cache on an io thread and handles it on the main thread. In RxJava 2 a
        // null value goes to onError, so a missing cache entry only triggers the network load.
        Observable.create(ObservableOnSubscribe<String> { e -> e.onNext(mCacheUtil.getAsString("homeTab")) })
                .delay(0L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : GTSubscriber<String>() {
                    override fun onNext(s: String) {
                        super.onNext(s)
                        val widgets = GsonUtils.fromJsonArray(s, TabTotalEntity.SingleTabEntity::class.java)
                        // An empty or unparsable cache leaves tabs unchanged; loadData then builds
                        // from whatever tabs holds, and loadTab always asks the network for fresh
                        // tabs.
                        if (widgets != null && widgets.isNotEmpty()) {
                            tabs.clear()
                            tabs.addAll(widgets)
                        }
                        loadData()
                        loadTab()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loadTab()
                    }
                })
    }

    /**
     * Builds the indicator and pages from tabs and shows page 0. It appends to tabFragments, so
     * callers must clear the list first, as loadTab does. Empty tabs do nothing.
     */
    private fun loadData() {
        if (tabs.isEmpty()) {
            return
        }
        var navigator = CommonNavigator(this)
        navigator.setAdjustMode(true)
        navigator.setAdapter(PageTitleNavigatorAdapter(this))
        // Home and user fragments are reused across reloads; a reload posts commonrefresh_tab for
        // the existing home page.
        if (mainFragment == null) {
            mainFragment = MainHomepageFragment()
        } else {
            RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
        }
        tabFragments.add(mainFragment!!)
        for (singleTab in tabs) {
            var fragment: LinkFragment
            when (singleTab.tabType) {
                "MY" ->{
                    // "MY" and "HOME" add no fragment because they are covered by userFragment and
                    // mainFragment; the navigator leaves them out of its titles too.
                    continue
                }
                "HOME" ->{
                    continue
                }
                "SQUARE" ->{
                    fragment = LinkFragment.newInstance("https://smart.app.example/h5/circle")
                }
                "MARKET" ->{
                    fragment = LinkFragment.newInstance("https://smart.app.example/fair/index.html#/")
                }
                else ->{
                    fragment = LinkFragment.newInstance(singleTab.tabUrl ?: "")
                }
            }
            tabFragments.add(fragment)
        }
        if (userFragment == null) {
            userFragment = UserFragment()
        }
        val magicIndicator = findViewById<MagicIndicator>(R.id.tab_indicator)
        magicIndicator.navigator = navigator
        tabFragments.add(userFragment!!)
        // The indicator is attached before page 0 is selected, so the indicator and the shown
        // fragment agree.
        mFragmentContainerHelper.attachMagicIndicator(findViewById(R.id.tab_indicator))
        mFragmentContainerHelper.handlePageSelected(0)
        switchPages(0)
    }

    private fun loadTab() {
        // Requests the tabs for the current town; a null or empty response keeps the current
        // pages.
        val observio = GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getRecommendationTab(RequestParamsBuilder().putString("blockType", "EXIST").putString("townId", AppConfig.getCurrentTownId()).buildRequestBody())
        startRequest(observio, object : CommSubscriber<BaseResponse<List<TabTotalEntity.SingleTabEntity>>>(this@MainNativeActivity, "") {
            override fun onResponse(response: BaseResponse<List<TabTotalEntity.SingleTabEntity>>) {
                val result = response.data
                if (result == null || result.isEmpty()) {
                    return
                }
                tabs.clear()
                // Both lists are cleared together so loadData rebuilds them in step.
                tabFragments.clear()
                for (single in result) {
                    // Only tabs with releaseStatus "1" are kept, and the filtered list is cached
                    // for loadCache.
                    if ("1" != single.releaseStatus) {
                        continue
                    }
                    tabs.add(single)
                }
                loadData()
                mCacheUtil.put("homeTab", GsonUtils.toJson(tabs))
            }
        })
    }

    /** The page of tabs[i]: home first, then the tabs with a LinkFragment (HOME and MY have none). */
    private fun pageOf(i: Int) = 1 + tabs.take(i).count { it.tabType != "HOME" && it.tabType != "MY" }

    internal fun switchPages(index: Int) {
        // Negative indexes are ignored. The target is shown, or added the first time, and every
        // other added fragment in this manager is hidden, the launch and updater fragments
        // included.
        if (index < 0) {
            return
        }
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        val currentFragment = tabFragments[index]
        currentFragmet = currentFragment
        // The tag is the class name, so all LinkFragment pages share one tag.
        val tag = currentFragment.javaClass.simpleName
        if (currentFragment.isAdded) {
            ft.show(currentFragment)
        } else {
            ft.add(R.id._viewpager, currentFragment, tag)
            LogUtil.d("BugDetect", tag)
        }
        val fragments = fm.getFragments()
        for (fragment in fragments) {
            if (fragment !== currentFragment) {
                if (fragment.isAdded) {
                    ft.hide(fragment)
                }
            }
        }

        // State loss is allowed because this can run from network callbacks after
        // onSaveInstanceState. Committed at once, so that a switch right after (two tab loads at
        // start) finds the fragment added and does not add it twice.
        ft.commitNowAllowingStateLoss()

    }

    private fun judgeLoginStatus(needRefresh: Boolean) {
        // Parses the user info into mUser, records it for crash reports and AppConfig, then
        // requests the token for the header, passing needRefresh on.
        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.d(BaseWebView.TAG, "MainUserInfo:" + result)
                mUser = GsonUtils.fromJson2((result as JsonObject).toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)
                CrashReport.putUserData(this@MainNativeActivity, "mobile", mUser?.userPhone ?: "")
                AppConfig.setApplicationUser(mUser)
                setTokenToHeader(needRefresh)
            }
        })
    }

    private fun setTokenToHeader(needRefresh: Boolean) {
        CommonBusinessUtils.doMainRequest("api.token", TokenHeaderCallback(this, needRefresh))
    }

    internal fun showProjectChooseDialg(areaId: String?) {
        // Needs both an area id and a logged-in user; the owner lookup for that area is handled by
        // ProjectChooseCallback.
        if (areaId.isNullOrEmpty()) {
            return
        }
        if (!isLogin) {
            return
        }
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getOwnerById(areaId), ProjectChooseCallback(this,areaId,this,""))
    }

    private fun storeTabStauts(status: Boolean) {
        UserInfoHelper.putBoolean("tabStatus", status)
    }

    private fun fetchTabStatus(): Boolean {
        val status = UserInfoHelper.getBoolean("tabStatus")
        return status
    }

    private fun insertImage() {
        // The picker opens only when the storage permission is granted. A denial answers both
        // pending upload callbacks with null.
        permissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe { granted ->
                    if (granted) {
                        val act = findViewById<BaseWebView>(R.id._virtual_web).mActivity
                        if (act != null) {
                            // Up to nine photos, no camera, GIFs allowed, with preview; the same
                            // request code brings the path list back to onActivityResult.
                            PhotoPicker.builder().setPhotoCount(9).setShowCamera(false).setShowGif(true)
                                    .setPreviewEnabled(true)
                                    .start(act, FILECHOOSER_RESULTCODE)
                        }
                    } else {
                        ToastManager.getInstance(this).showToast("相机权限未开启,请到“权限管理”打开", 3)
                        mUploadCallbackAboveL?.onReceiveValue(null)
                        mUploadCallbackAboveL = null
                        mUploadMessage?.onReceiveValue(null)
                        mUploadMessage = null
                    }
                }
    }

    /**
     * Compresses each selected file asynchronously. The single-Uri callback gets each compressed
     * image as a content Uri as it finishes. The array callback gets all files once every
     * compression has succeeded, and null as soon as one fails. Example: three paths call it once,
     * after the third success. A null list does nothing.
     */
    private fun uploadImage(dataList: ArrayList<String>?) {
        if (dataList != null) {
            val uris = Array<Uri>(dataList.size) { Uri.parse("") }
            var successCount = 0
            for (index in 0 until dataList.size) {
                Luban.with(this).load(File(dataList[index])).setCompressListener(object : OnCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(file: File) {
                        mUploadMessage?.onReceiveValue(CommonBusinessUtils.getImageContentUri(this@MainNativeActivity, file))
                        // Each result goes to its own slot, so the order of Uris matches the
                        // selection even when compressions finish out of order.
                        uris[index] = Uri.fromFile(file)
                        successCount++
                        if (successCount == dataList.size) {
                            mUploadCallbackAboveL?.onReceiveValue(uris)
                            mUploadCallbackAboveL = null
                            mUploadMessage = null
                        }
                    }

                    override fun onError(e: Throwable?) {
                        LogUtil.e("Luban", "compress error :" + e)
                        mUploadCallbackAboveL?.onReceiveValue(null)
                        mUploadCallbackAboveL = null
                        if (successCount == 0) {
                            mUploadMessage?.onReceiveValue(null)
                        }
                        mUploadMessage = null
                    }
                }).launch()
            }
        }
    }
}
