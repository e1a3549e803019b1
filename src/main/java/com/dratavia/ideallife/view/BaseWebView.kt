/*
 * Hosts web pages in a WebView subclass that answers a JavaScript bridge. handleJssdkAction maps
 * each action string a page sends to a native result: some results come back at once through
 * makeNormalResult, and others come back later through makePromiseResult, then sendResolveResult,
 * sendRejectResult or executeSessionCallback. register must run before the storage, payment and
 * activity-bound actions, because it sets mActivity, mSP, pay and the group's cache directory.
 * Results from other activities (QQ login, video picking, image cropping) arrive in
 * onActivityResult. That method finishes the sessions saved earlier in mActionSessionIdMap or
 * mTencentLoginSessionId. Any page load other than a javascript: URL clears the user-touch flag.
 */
package com.dratavia.ideallife.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.VibrateUtils
import com.github.salomonbrys.kotson.contains
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.set
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.activity.MiniAppActivity
import com.dratavia.ideallife.dialog.ImageLongPressedActionSheetDialog
import com.dratavia.ideallife.event.LinkTabWebInitedEvent
import com.dratavia.ideallife.event.MainWebInitedEvent
import com.dratavia.ideallife.func.registerRuxinJsHanlder
import com.dratavia.ideallife.launch.LaunchAdverts
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.ideallife.updater.UpdateState
import com.dratavia.ideallife.updater.Updater
import com.dratavia.ideallife.utils.CustomGlideEngine
import com.dratavia.ideallife.utils.RuxinBridgeUtil
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.config.CommonConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.jsbridge.BridgeHandler
import com.dratavia.module_common_business.jsbridge.CallBackFunction
import com.dratavia.module_common_business.pay.IPayView
import com.dratavia.module_common_business.pay.PayImpl
import com.dratavia.module_common_business.utils.AlbumHelper
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.RuxinLocationUtils
import com.dratavia.module_common_business.view.PrivacyDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.helper.ClipboardHelper
import com.sollenia.base.helper.FileHelper
import com.sollenia.base.helper.NetworkHelper
import com.sollenia.base.helper.ShareHelper
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.SandboxManager
import com.sollenia.base.manager.TimerManager
import com.sollenia.base.util.AndroidUtil
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LocationUtils
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * Implements IPayView so the PayImpl built in register can report Alipay outcomes here, and
 * AMapLocationListener so the client created in getLocation delivers each location fix to
 * onLocationChanged.
 */
class BaseWebView : MrWebView, IPayView, AMapLocationListener {

    /**
     * Both values are custom getters, so they are read again on every access; a change to
     * AppConfig.environment shows up on the next read.
     */
    override val appId: String get() = GtFutureLife.applicationId
    override val environment: String get() = AppConfig.environment.name

    /**
     * The lateinit fields below are assigned in every constructor, so they are ready before any
     * page loads.
     */
    private lateinit var mWebViewClient: BaseWebViewClient
    private lateinit var mWebChromeClient: BaseWebViewChromeClient
    private lateinit var mTencentListener: TencentListener
    private lateinit var mLocationObserver: (Location) -> Unit

    /**
     * Assigned only inside setCookie; nothing else in this class reads it before that call.
     */
    private lateinit var mCookieManager: CookieManager

    /**
     * Starts as the system temp directory and is replaced per group in register. fixPath and
     * fixJsonObjectParams resolve page paths against whatever value it holds at that moment.
     */
    internal lateinit var mCacheDir: File
    /**
     * Only MAIN and INNER pages can reach this directory, by starting a path with the {SANDBOX}
     * token in fixPath.
     */
    internal lateinit var mSandboxDir: File
    /**
     * Null until register runs. The localStorage actions dereference it with !!. Three of them
     * catch the resulting exception, but localStorage.clear has no try, so register must come
     * first.
     */
    private var mSP: SPUtils? = null
    /**
     * Set true on a finger-down event and cleared by every non-javascript load. It therefore tells
     * whether the user has touched the current page since it started loading.
     */
    internal var mTouchByUser = false

    /**
     * Set only by registerTencentSdk. onActivityResult forwards QQ login results only while this
     * is non-null.
     */
    internal var mTencent: Tencent? = null
    /**
     * Set by register and used in the name of the preferences file, so each id gets its own
     * storage.
     */
    private var mId = ""
    var openUrl: String = ""//带参数跳转过来的url
    var mActivity: AppCompatActivity? = null
    /**
     * Built in register with this view as listener. callAliPay does nothing while it is still
     * null.
     */
    var pay: PayImpl? = null
    /**
     * Created lazily on the first getLocation call and reused by later calls.
     */
    private var amapClient: AMapLocationClient? = null
    var mMiniAppInfo: JsonObject? = null


    //全屏回调
    interface OnVideoScreenChangeListener {
        fun onScreenChange(fullScreen: Boolean, view: View?)
    }

    /**
     * Nullable; nothing is called when no listener is set.
     */
    var mVideoScreenChangeListener: OnVideoScreenChangeListener? = null
    var statusBarHeight = 0
    /**
     * Once true, localStorage.getItem skips its one-time token lookup for the rest of this view's
     * life.
     */
    var thundLoadFlag = false

    //进度监听
    interface OnProgressChangedListener {
        fun onProgressChanged(view: WebView?, newProgress: Int)
    }

    /**
     * The two methods have the shapes of the WebView file chooser hooks. The older openFileChooser
     * form hands back a single Uri, and onShowFileChooser hands back an array.
     */
    interface OnWebFileUploadListener {
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?,
                            capture: String?)

        fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                              fileChooserParams: WebChromeClient.FileChooserParams): Boolean
    }

    //回退键监听
    interface OnBackPressListener {
        /**
         * Called by the app.disable.slide action with true or false, right after the matching bus
         * event is posted.
         */
        fun onEnableBackPress(enable: Boolean)
    }

    /**
     * All three listeners are optional and are invoked with ?. calls, so leaving one unset simply
     * skips that notification.
     */
    var mOnWebFileUploadListener: OnWebFileUploadListener? = null
    var mOnBackPressListener: OnBackPressListener? = null
    var mOnProgressChangedListener: OnProgressChangedListener? = null

    /**
     * The same setup repeats in all three constructors: temp cache dir, sandbox under filesDir,
     * both clients, the user-agent suffix, the listeners and the bridge handlers. A change to one
     * constructor must be copied to the other two.
     */
    constructor(context: Context) : super(context) {
        mCacheDir = File(System.getProperty("java.io.tmpdir"))
        mSandboxDir = File(context.filesDir, "sandbox")

        mWebChromeClient = BaseWebViewChromeClient(this)
        mWebViewClient = BaseWebViewClient(this, this, context)

        // The clients are attached in the constructor, so they are in place before any loadUrl
        // call.
        webViewClient = mWebViewClient
        webChromeClient = mWebChromeClient


        // Appends to the existing user agent instead of replacing it, so the default string stays
        // in front and the suffix follows after a semicolon.
        val userAgent = getSettings().userAgentString
        getSettings().setUserAgentString("$userAgent;openDratavia")

        mTencentListener = TencentListener()
        mLocationObserver = LocationObserver(this)

        registerRuxinJsHanlder(this, context)
    }

    /**
     * Used when the view is inflated from layout XML; it runs the same steps as the one-argument
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mCacheDir = File(System.getProperty("java.io.tmpdir"))
        mSandboxDir = File(context.filesDir, "sandbox")

        mWebChromeClient = BaseWebViewChromeClient(this)
        mWebViewClient = BaseWebViewClient(this, this, context)
        webViewClient = mWebViewClient
        webChromeClient = mWebChromeClient

        val userAgent = getSettings().userAgentString
        getSettings().setUserAgentString("$userAgent;openDratavia")

        mTencentListener = TencentListener()
        mLocationObserver = LocationObserver(this)
        registerRuxinJsHanlder(this, context)
    }

    /**
     * Used for inflation with a default style attribute; it runs the same steps as the other
     * constructors.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mCacheDir = File(System.getProperty("java.io.tmpdir"))
        mSandboxDir = File(context.filesDir, "sandbox")
        mWebChromeClient = BaseWebViewChromeClient(this)
        mWebViewClient = BaseWebViewClient(this, this, context)

        webViewClient = mWebViewClient
        webChromeClient = mWebChromeClient


        val userAgent = getSettings().userAgentString
        getSettings().setUserAgentString("$userAgent;openDratavia")


        mTencentListener = TencentListener()
        mLocationObserver = LocationObserver(this)
        registerRuxinJsHanlder(this, context)
    }

    /**
     * Both buttons are given empty listeners, so the dialog itself takes no action when either
     * button is pressed.
     */
    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog.Builder(mContext)
                .setLayoutId(R.layout.dialog_privacy_accept)
                .setOnCancelListener("不同意", PrivacyDialog.OnCancelListener { })
                .setOnEnsureListener("同意并继续", PrivacyDialog.OnEnsureListener { })
                .build()
        // The agreement text is set from the create-view callback because the TextView can only be
        // found once the dialog has built its layout.
        dialog.setmOndialogCreateViewListener(object : PrivacyDialog.OnDialogCreatViewListener {
            override fun onCreate() {
                dialog.findViewById<TextView>(R.id.txt_agreement).text = mContext.getString(R.string.agreement_user_privacy)
            }
        })
        dialog.show()
    }

    /**
     * Returns false and changes nothing when id is empty. Otherwise it binds the activity, id and
     * group. Example: group LIGHT with id "a1" gives cache dir "<tmpdir>/BaseWebView/LIGHT" and
     * preferences "BaseWebView_LIGHT_a1". A MAIN view keeps the plain temp dir.
     */
    fun register(activity: AppCompatActivity, id: String, group: Group): Boolean {
        if (id.isEmpty()) {
            return false
        } else {
            mActivity = activity
            mId = id
            mGroup = group
            when (group) {
                Group.MAIN -> mCacheDir = File(System.getProperty("java.io.tmpdir"))
                else -> mCacheDir = File("${System.getProperty("java.io.tmpdir")}/BaseWebView/${group.name}")
            }
            // Preferences are split by group and id, so localStorage written by one view is not
            // visible to a view registered under another group or id.
            mSP = SPUtils.getInstance("BaseWebView_${group.name}_$id")
            pay = PayImpl(activity = activity, listener = this)//增加支付调用回调
            // Runs last, after activity, preferences and payment are set, so handlers installed
            // here can use them.
            initJSInterface()

            return true
        }
    }

    /**
     * Every load entry point calls super first and then resets state through resetAllStateInternal
     * with the URL being loaded.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        resetAllStateInternal(url)
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        resetAllStateInternal(url)
    }

    override fun loadData(data: String?, mimeType: String?, encoding: String?) {
        super.loadData(data, mimeType, encoding)

        // The URL is read back after super returns. It may be null at that point, in which case an
        // empty string is passed and the state is still reset.
        val url = this.url
        resetAllStateInternal(url ?: "")
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)

        val url = this.url
        resetAllStateInternal(url ?: "")
    }

    /**
     * A reload counts as a fresh page, so the touch flag is cleared as for any other load.
     */
    override fun reload() {
        super.reload()

        val url = this.url
        resetAllStateInternal(url ?: "")
    }

    private fun resetAllStateInternal(url: String) {
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript:")) {
            return
        }
        resetAllState()
    }

    /**
     * Only ACTION_DOWN sets the flag; moves and releases leave it unchanged. The event is always
     * passed on to super so normal scrolling and clicks still work.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            mTouchByUser = true
        }
        return super.onTouchEvent(event)
    }

    private fun resetAllState() {
        mTouchByUser = false
    }

    /**
     * Must be called before a QQ login, because onActivityResult ignores the QQ request codes
     * while mTencent is null.
     */
    fun registerTencentSdk(appId: String, context: Context) {
        this.mTencent = Tencent.createInstance(appId, context)
    }

    /**
     * Returns true for MAIN, INNER, OUTER and LIGHT, and false for every other group, such as
     * MAIN_MODAL and LINK.
     */
    override fun hookLocalStorage(): Boolean = when (mGroup) {
        Group.MAIN,
        Group.INNER,
        Group.OUTER,
        Group.LIGHT -> true
        else -> false
    }

    override fun onJSInterfaceInit() {
        if (mGroup == Group.MAIN) {
            val mActivity = this.mActivity
        }

        super.onJSInterfaceInit()
    }

    /**
     * Later actions launch from the new activity. pay is not rebuilt here, so it keeps the
     * activity that was passed to register.
     */
    override fun swtichActivity(activity: AppCompatActivity) {
        this.mActivity = activity

    }

    /**
     * Only tells the page that back was pressed, tagged with this view's group; any navigation is
     * left to the page's reply.
     */
    fun onBackPressed() {
        requestExec("event.button.back", jsonObject("group" to mGroup.name))
    }

    /**
     * The push callbacks forward the raw message as the payload, with the group name as a tag so a
     * page can tell which view received it.
     */
    fun onJPushMessage(msg: JsonObject) {
        this.requestExec("event.jpush.message", jsonObject("group" to mGroup.name), msg)
    }

    fun onJPushNotification(msg: JsonObject) {
        this.requestExec("event.jpush.notification", jsonObject("group" to mGroup.name), msg)
    }

    fun onJPushNotificationOpen(msg: JsonObject) {
        this.requestExec("event.jpush.notification.open", jsonObject("group" to mGroup.name), msg)
    }

    /**
     * The enum constant's name, not its ordinal, is sent to the page.
     */
    fun onUpdateStateChanged(state: UpdateState) {
        this.requestExec("event.update.state", jsonObject("group" to mGroup.name), state.name)
    }

    /**
     * Joins a page path onto the cache dir and checks the result stays inside it. Example: cache
     * "/tmp/BaseWebView/LIGHT" and "/img/a.png" give "/tmp/BaseWebView/LIGHT/img/a.png". For MAIN
     * or INNER, "{SANDBOX}/x" becomes "<filesDir>/sandbox/x" and is checked against the sandbox
     * instead. MAIN_MODAL takes the cache branch here, unlike in fixJsonObjectParams.
     */
    internal fun fixPath(path: String): String {
        // All leading slashes and backslashes are trimmed, so a path such as "/etc" is still
        // joined under the cache directory rather than treated as absolute.
        val raw = "${mCacheDir.absoluteFile}${File.separator}${path.trimStart('/', '\\')}"
        return when (mGroup) {
            Group.MAIN,
            Group.INNER -> if (path.startsWith("{SANDBOX}")) requireInside(mSandboxDir, path.replace("{SANDBOX}", mSandboxDir.absolutePath)) else requireInside(mCacheDir, raw)
            else -> requireInside(mCacheDir, raw)
        }
    }

    /**
     * Canonical forms resolve ".." and links before comparing. Example: base "/data/sb" with
     * "/data/sb/../x" resolves to "/data/x" and throws IllegalArgumentException. The separator is
     * appended so a sibling such as "/data/sb2" does not pass as inside "/data/sb". On success it
     * returns the path as given, not the canonical one.
     */
    private fun requireInside(base: File, path: String): String {
        val root = base.canonicalFile
        val target = File(path).canonicalFile
        if (target != root && !target.path.startsWith(root.path + File.separator)) {
            throw IllegalArgumentException("Path is outside of ${root.path}: $path")
        }
        return path
    }

    /**
     * Adds the {CACHE} key for every group and the {SANDBOX} key for MAIN, MAIN_MODAL and INNER.
     * It returns null when GsonUtil.getJsonObject gives no object. adv.launch.show sends its
     * params through here.
     */
    internal fun fixJsonObjectParams(element: JsonElement?): JsonObject? {
        val params = GsonUtil.getJsonObject(element)
        params?.let {
            it["{CACHE}"] = mCacheDir.absolutePath
            when (mGroup) {
                Group.MAIN,
                Group.MAIN_MODAL,
                Group.INNER -> it["{SANDBOX}"] = mSandboxDir.absolutePath
                else -> {
                }
            }

            return it
        }

        return null
    }

    val asyncCallback = hashMapOf<String, CallBackFunction>()

    /**
     * A negative value means no QQ login is pending. The timeout armed in onActivityResult rejects
     * only while this is zero or above, then sets it back to -1.
     */
    internal var mTencentLoginSessionId = -1//qq登录的session ID，因为onActivityResult没有这个session ID需要多存一个

    /**
     * Holds the id returned by TimerManager.timeout when the QQ login timer is armed.
     */
    internal var mTencentLoginTimeoutId = -1L//qq 登录的时候当app的 onActivityResult 没反应时，加一个超时处理

    /**
     * Any action starting with "api." is handed to RequestMainAction before the table below is
     * consulted. Branches that return give their own reply. Branches that only perform a side
     * effect, such as device.vibrate, nav.pop or clipboard.set, fall through to
     * super.handleJssdkAction at the end, as do unknown actions.
     */
    override fun handleJssdkAction(action: String, sessionId: Int, body: JsonObject): String {
        when {
            action.startsWith("api.") -> return this.makePromiseResult(sessionId, RequestMainAction(this, action, body, sessionId))
        }
        when (action) {
            "nav.jumpLogin" -> {//跳转到登录页面
                // The fast-click guard stops a quick double call from opening the login dialog
                // twice. A null activity raises TypeCastException.
                if (!CommonBusinessUtils.isFastClick()) {
                    CommonBusinessUtils.showLoginDialg(mActivity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"))
                }
            }
            "app.web.ready"//app.web.ready
            -> if (mGroup == Group.MAIN) {
                EventBus.getDefault().post(MainWebInitedEvent())
            } else if (mGroup == Group.LINK) {
                EventBus.getDefault().post(LinkTabWebInitedEvent())
            }
            "app.openurl"//app.openurl
            -> return this.makeNormalResult(sessionId, openUrl)
            "jpush.alias"//jpush.alias
            -> return this.makePromiseResult(sessionId, JssdkAliasAction(this, body, sessionId))
            "ai"//ai
            -> return this.makePromiseResult(sessionId, JssdkAiAction(this, body, sessionId))
            "padding.top"//padding.top
            -> return this.makeNormalResult(sessionId, (AppConfig.statusBarHeight / resources.displayMetrics.density).toInt())
            "padding.bottom"//padding.bottom
            -> return this.makeNormalResult(sessionId, 0)
            "screen.widthPixels"//screen.widthPixels
            -> return this.makeNormalResult(sessionId, ScreenUtils.getScreenWidth())

            "screen.heightPixels"//screen.heightPixels
            -> return this.makeNormalResult(sessionId, ScreenUtils.getScreenHeight())

            "screen.density"//screen.density
            -> return this.makeNormalResult(sessionId, resources.displayMetrics.density)

            "screen.ratio"//screen.ratio
            -> return this.makeNormalResult(sessionId, ScreenUtils.getScreenWidth().toFloat().let { it ->
                ScreenUtils.getScreenHeight().toFloat().let { itt ->
                    if (it > itt) {
                        it / itt
                    } else
                        itt / it
                }
            })

            "screen.xdpi"//screen.xdpi
            -> return this.makeNormalResult(sessionId, resources.displayMetrics.xdpi)

            "screen.ydpi"//screen.ydpi
            -> return this.makeNormalResult(sessionId, resources.displayMetrics.ydpi)

            "screen.app.widthPixels"//screen.app.widthPixels
            -> return this.makeNormalResult(sessionId, ScreenUtils.getAppScreenWidth())

            "screen.app.heightPixels"//screen.app.heightPixels
            -> return this.makeNormalResult(sessionId, ScreenUtils.getAppScreenHeight())

            "screen.app.ratio"//screen.app.ratio
            -> return this.makeNormalResult(sessionId,

                    ScreenUtils.getAppScreenWidth().toFloat().let { it ->
                        ScreenUtils.getAppScreenHeight().toFloat().let { itt ->
                            if (it > itt) {
                                it / itt
                            } else
                                itt / it
                        }
                    })

            "device.model"//device.model
            -> return this.makeNormalResult(sessionId, android.os.Build.MODEL)

            "device.os"//device.os
            -> return this.makeNormalResult(sessionId, "Android")

            "device.id"//device.id
            -> return this.makeNormalResult(sessionId, GtFutureLife.getInstance().deviceId)

            "device.vibrate"//device.vibrate
            -> VibrateUtils.vibrate(25)

            "photo.camera"//photo.camera
            -> return this.makePromiseResult(sessionId, CameraCapture(this, body, sessionId))

            "photo.album"//photo.album
            -> return this.makePromiseResult(sessionId, AlbumPick(this, body, sessionId))

            "photo.picker"//photo.picker
            -> return this.makePromiseResult(sessionId, PhotoPickerPermission(this, body, sessionId))

            "photo.save.album"//photo.save.album
            -> return this.makePromiseResult(sessionId) {
                AlbumHelper.save(mActivity!!, GsonUtil.getString(body.get("params")), buildDefaultCallback(sessionId))
            }

            "video.picker"//video.picker
            -> {
                Matisse.from(mActivity)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85f)
                        .imageEngine(CustomGlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE_VIDEO)
                // Stored under the same key that onActivityResult passes to
                // executeSessionCallback, so the picked video reaches this session.
                this@BaseWebView.mActionSessionIdMap["video.picker"] = sessionId
            }

            "share.picker"//share.picker
            -> return this.makePromiseResult(sessionId) {
                ShareHelper.picker(mActivity!!, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "nav.pop"//nav.pop
            -> MrActivityManager.pop()

            "network.isReachable"//network.isReachable
            -> return this.makeNormalResult(sessionId, NetworkHelper.isReachable)

            "network.type"//network.type
            -> return this.makeNormalResult(sessionId, NetworkHelper.getType())


            "location.enabled"//location.enabled
            -> return this.makeNormalResult(sessionId, LocationUtils.isLocationEnabled(context))

            "file.isDirectory"//file.isDirectory
            -> {
                val path = GsonUtil.getString(body.get("params"))
                if (path.isEmpty()) {
                    return this.makeNormalResult(sessionId, false)
                } else {
                    return try {
                        this.makeNormalResult(sessionId, File(fixPath(path)).isDirectory)
                    } catch (err: Exception) {
                        this.makeNormalResult(sessionId, false)
                    }
                }
            }

            "file.exists"//file.exists
            -> {
                val path = GsonUtil.getString(body.get("params"))
                if (path.isEmpty()) {
                    return this.makeNormalResult(sessionId, false)
                } else {
                    return try {
                        this.makeNormalResult(sessionId, File(fixPath(path)).exists())
                    } catch (err: Exception) {
                        this.makeNormalResult(sessionId, false)
                    }
                }
            }

            "zip"//zip
            -> throw NotImplementedError()

            "unzip"//unzip
            -> return this.makePromiseResult(sessionId, JssdkUnzipAction(this, body, sessionId))

            "qrcode.image"//qrcode.image
            -> return this.makePromiseResult(sessionId, JssdkQrcodeImageAction(this, body, sessionId))

            "http.get"//http.get
            -> throw NotImplementedError()
            "http.post"//http.post
            -> throw NotImplementedError()
            "http.upload"//http.upload
            -> return this.makePromiseResult(sessionId, JssdkHttpUploadAction(this, body, sessionId))

            "http.download"//http.download
            -> return this.makePromiseResult(sessionId, JssdkHttpDownloadAction(this, body, sessionId))

            "ble.list"//ble.list
            -> throw NotImplementedError()

            "ble.disconnect"//ble.disconnect
            -> throw NotImplementedError()

            "ble.connect"//ble.connect
            -> throw NotImplementedError()
            "clipboard.get"//clipboard.get
            -> return this.makeNormalResult(sessionId, ClipboardHelper.get())

            "clipboard.set"//clipboard.set
            -> ClipboardHelper.set(GsonUtil.getString(body.get("params")))

            "clipboard.clear"//clipboard.clear
            -> ClipboardHelper.clear()

            "share.wechat.timeline"//share.wechat.timeline
            -> return this.makePromiseResult(sessionId) {
                ShareHelper.wxTimeline(mActivity!!, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "share.wechat.friends"//share.wechat.friends
            -> return this.makePromiseResult(sessionId) {
                ShareHelper.wxFriends(mActivity!!, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "share.wechat.favorite"//share.wechat.favorite
            -> return this.makePromiseResult(sessionId) {
                ShareHelper.wxFavorite(mActivity!!, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "wechat.auth"//wechat.auth
            -> return this.makePromiseResult(sessionId, JssdkWechatAuthAction(this, sessionId))

            "wechat.isInstalled"//wechat.isInstalled
            -> return this.makeNormalResult(sessionId, true)

            "qq.auth"//qq.auth
            -> return this.makePromiseResult(sessionId, JssdkQqAuthAction(this, sessionId))

            "qq.isInstalled"//qq.isInstalled
            -> return this.makeNormalResult(sessionId, true)

            "app.exitlogin"//app.exitlogin
            -> {
                GTNetworkManager.getInstance().addHeader("access-token", "")
                AppConfig.isLogin = false
                CommonBusinessUtils.getUserInfo(JssdkExitLoginUserCallback()) //处理用户登录状态
            }
            "app.exit"//app.exit
            -> GtFutureLife.exit()
            "app.login"//app.login
            -> {
                // Posts the login bus event and marks a login as in progress; the page gets no
                // reply of its own from this branch.
                RxBusHelper.post(BaseEvent.withType("commonlogin"))
                AppConfig.isProcessingLogin = true
            }
            "nav.main"//nav.main
            -> if (this.context is MiniAppActivity) {
                (this.context as MiniAppActivity).finish()
            }

            "nav.link"//nav.link
            -> return this.makePromiseResult(sessionId) {
                // The bus event is posted before LinkActivity opens, and the link result resolves
                // this session through the default callback.
                RxBusHelper.post(BaseEvent.withType("commonopen_native_mini_app"))
                LinkActivity.show(context, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "nav.hiddenSystemNavBar"//nav.hiddenSystemNavBar
            -> if (context is MiniAppActivity && mGroup == Group.LIGHT) {
                (this.context as MiniAppActivity).hideTitleBar()
            } else if (context is LinkActivity) {
            }
            "nav.miniapp"//nav.miniapp
            -> return this.makePromiseResult(sessionId, JssdkMiniAppShowTask(this, body, sessionId))
            "nav.openUrl"//nav.openUrl
            -> return this.makePromiseResult(sessionId, JssdkOpenUrlAction(this, body, sessionId))

            "nav.miniApp.secondary"//nav.miniApp.secondary
            -> {
                val dataStr = body.get("params").toString()
                // Parses params into an applet entity. When urlTypeChild is null or empty it is
                // defaulted to "APPLY_HOME" before the auth check runs.
                val params = GsonUtils.fromJson2(dataStr, MainHomepageEntity.AppletEntity::class.java)
                val user = AppConfig.getApplicationUser()
                val type = params.urlTypeChild
                if (type == null || type.isEmpty()) {
                    params.urlTypeChild = "APPLY_HOME"
                }
                CommonBusinessUtils.checkAuth(user, null, params, context)
            }

            "miniapp.cache"//miniapp.cache
            -> return try {
                // params must be a JSON string. Anything else throws and the page receives an
                // empty object.
                val urlSchemes = body.get("params").asString
                this.makeNormalResult(sessionId, MiniAppActivity.getCache(urlSchemes))
            } catch (e: Exception) {
                this.makeNormalResult(sessionId, JsonObject())
            }

            "nav.backToDesktop"//nav.backToDesktop
            ->// 返回桌面
                MrActivityManager.backToDesktop()

            "town.change"//town.change
            -> {
                // townId and areaId default to an empty string when missing. areaName and areaId
                // are then read with getAsString directly, so both keys must be present.
                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                val townId = GsonUtil.getString(params.get("townId"), "")
                val areaId = GsonUtil.getString(params.get("areaId"), "")
                if (townId != null) {
                    // Both headers are set here so later network requests carry the chosen town
                    // and area.
                    GTNetworkManager.getInstance().addHeader("Shop-townId", townId)//城镇ID
                            .addHeader("Shop-areaId", areaId)//区域ID
                    AppConfig.currentTownId = townId
                    AppConfig.currentAreaName = params.get("areaName").getAsString()
                    AppConfig.currentAreaId = params.get("areaId").getAsString()
                    RxBusHelper.post(BaseEvent.withType("commonchoose_project"))
                }
            }
            "app.callWeiXinPay"//app.callWeiXinPay
            ->// 调用系统微信APP支付
                return this.makePromiseResult(sessionId) {
                    // The session id is saved under the action name before the pay call starts, so
                    // it is in place before any later pay outcome.
                    this@BaseWebView.mActionSessionIdMap["app.callWeiXinPay"] = sessionId
                    val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                    callWechatPay(params)
                }

            "app.callAliPay"//app.callAliPay
            -> return this.makePromiseResult(sessionId) {
                // onPaySuccess resolves this saved session with an empty string.
                this@BaseWebView.mActionSessionIdMap["app.callAliPay"] = sessionId
                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                callAliPay(params)
            }


            "app.downLoad"//app.downLoad
            -> {
                run {
                    // Only posts the download event on the bus; the page gets no reply of its own.
                    RxBusHelper.post(BaseEvent.withType("commondownload_apk"))
                }
            }

            "app.chooseCurrentArea"//app.chooseCurrentArea
            -> return this.makePromiseResult(sessionId) {
                // The session is saved under the action name before navigating, so a later
                // selection can find it.
                this@BaseWebView.mActionSessionIdMap["app.chooseCurrentArea"] = sessionId
                NavRouter.getInstance().toUri(mActivity, "/common/choose/currentRoom")
            }
            "app.callGaoDeMap"//app.callGaoDeMap
            -> {
                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                // Uses the app scheme through callAmap when the checked package is installed.
                // Otherwise it opens the web navigation URL, which lists longitude before
                // latitude. Example: dlat "30.1", dlon "120.2", dname "A" give
                // "…to=120.2,30.1,A&callnative=1". dlat, dlon and dname must all be present.
                if (CommonBusinessUtils.isApplicationAvilible(mActivity!!, "com.autonavi.minimap")) {
                    callAmap(params)
                } else {
                    LogUtil.e("Ruxin", "未能调起高德地图")
                    val dlat = params.get("dlat").asString
                    val dlon = params.get("dlon").asString
                    val dname = params.get("dname").asString
                    val uri = Uri.parse("https://uri.amap.com/navigation?" +
                            "to=" + dlon + "," + dlat + "," + dname + "&callnative=1")
                    val intent = Intent("android.intent.action.VIEW", uri)
                    //将功能Scheme以URI的方式传入data
                    mActivity?.startActivity(intent)
                    //启动该页面即可
                }
            }
            "app.ownerAuth"//app.ownerAuth
            -> return this.makePromiseResult(sessionId) {
                this@BaseWebView.mActionSessionIdMap["app.ownerAuth"] = sessionId

                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                val areaName = GsonUtil.getString(params.get("areaName"), "")
                val areaId = GsonUtil.getString(params.get("areaId"), "")
                val cityName = GsonUtil.getString(params.get("cityName"), "")
                // CHOSEN_CITY_NAME changes only when a non-empty city name arrives; otherwise the
                // previous value stays.
                if (!TextUtils.isEmpty(cityName)) {
                    CommonConfig.CHOSEN_CITY_NAME = cityName
                }
                NavRouter.getInstance().withString("roomFullName", areaName)
                        .withString("areaId", areaId)
                        .toUri(mActivity, "/common/choose/block")

            }
            "app.interaction"//app.interaction
            -> {
                // Only type "applyChange" triggers a refresh. A missing or non-string type throws
                // inside the try and is ignored.
                val obj = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                try {
                    val type = obj.get("type").asString
                    when (type) {
                        "applyChange" -> RxBusHelper.post(BaseEvent.withType("commonquery_refresh_applet"))

                    }
                } catch (e: Exception) {
                }

            }
            "app.roomMember"//app.roomMember
            -> return this.makePromiseResult(sessionId) {
                this@BaseWebView.mActionSessionIdMap["app.roomMember"] = sessionId

                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                val roomId = GsonUtil.getString(params["roomId"], "")
                val areaName = GsonUtil.getString(params["areaName"], "")
                val roomName = GsonUtil.getString(params["roomName"], "")
                val status = GsonUtil.getInt(params["status"], 0)
                val areaId = GsonUtil.getString(params["areaId"])
                val current = GsonUtil.getString(params["current"])
                // Status 1 opens the member list. Status 2 opens the auth result page: OWNER gets
                // TYPE 2 with area and room fields, and any other customer type gets TYPE 1 with
                // shareUrl. Any other status, including the default 0, navigates nowhere.
                when (status) {
                    1 -> NavRouter.getInstance()/*房号id*/
                            .withString("roomId", roomId)/*这个是areaName的房产名称*/
                            .withString("areaName", areaName)/*房号名称*/
                            .withString("roomName", roomName)/*是否是当前的小区*/
                            .withString("current", current)
                            .toUri(mActivity, "/common/houseMemberList")
                    2 -> {
                        val customerType = GsonUtil.getString(params["customerType"])
                        val shareUrl = GsonUtil.getString(params["shareUrl"])

                        when (customerType) {
                            //代表业主
                            "OWNER" -> {
                                NavRouter.getInstance()
                                        .withString("areaName", areaName).withString("areaId", areaId)
                                        .withString("roomId", GsonUtil.getString(params["roomId"], ""))
                                        .withString("roomName", roomName).withInt("TYPE", 2)
                                        .toUri(mActivity, "/common/owner/auth/result")
                            }
                            //家庭成员和租户
                            else -> NavRouter.getInstance().withInt("TYPE", 1).withString("shareUrl", shareUrl)
                                    .toUri(mActivity, "/common/owner/auth/result")
                        }
                    }
                }
            }

            "app.inviteMember"//app.inviteMember
            -> return this.makePromiseResult(sessionId) {
                this@BaseWebView.mActionSessionIdMap["app.inviteMember"] = sessionId

                val params = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                val roomFullName = GsonUtil.getString(params.get("roomFullName"), "")
                val roomId = GsonUtil.getString(params.get("roomId"), "")
                NavRouter.getInstance().withString("roomId", roomId)
                        .withString("roomFullName", roomFullName)
                        .toUri(mActivity, "/common/room/add/member")
            }

            "image.long.pressed"//image.long.pressed
            -> return this.makePromiseResult(sessionId) {
                // The image string from params and the callback handle go into the action sheet,
                // and the chosen action resolves this session.
                val dialog = ImageLongPressedActionSheetDialog().initialize(GsonUtil.getString(body.get("params")), buildDefaultCallback(sessionId))
                dialog.show(mActivity!!.supportFragmentManager, null)
            }

            "image.dataurl"//image.dataurl
            -> return this.makePromiseResult(sessionId) {
                AlbumHelper.toDataUrl(mActivity!!, GsonUtil.getJsonObject(body.get("params")), buildDefaultCallback(sessionId))
            }

            "qrcode.camera"//qrcode.camera
            -> return this.makePromiseResult(sessionId, JssdkPermissionAction(this, body, sessionId))

            "qrcode.base64", "qrcode.dataUrl" -> return this.makePromiseResult(sessionId, QrCodeDataUrl(this, body, sessionId))

            "aplus.add"//aplus.add
            -> {// aplus打点 友盟配置的事件不在这里触发
                val aplusParams = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                // With a "key" field, the event is sent with eventId, key and value. Without it,
                // only eventId is sent through MobclickAgent. eventId is required in both cases.
                if (aplusParams.contains("key")) {
                    CommonBusinessUtils.umengClickParamEvent(mContext, aplusParams.get("eventId").asString, aplusParams.get("key").asString, aplusParams.get("value").asString)
                } else {
                    MobclickAgent.onEvent(mContext, aplusParams.get("eventId").asString)
                }
            }


            "location.get.last"//location.get.last
            -> {

                // Reads the last fix stored by onLocationChanged. Before any fix exists, both
                // fields are empty strings rather than numbers, so a page has to handle both
                // types.
                return this.makeNormalResult(sessionId, if (AppConfig.getALocation() != null)
                    jsonObject(
                            "latitude" to AppConfig.getALocation()?.getLatitude(),
                            "longitude" to AppConfig.getALocation()?.getLongitude()
                    ) else jsonObject(
                            "latitude" to "",
                            "longitude" to ""
                    ))
            }

            "location.authorized"//location.authorized
            -> return this.makeNormalResult(sessionId, PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION))

            "cache.size"//cache.size
            ->//文件大小
                return this.makePromiseResult(sessionId, JssdkCacheSizeAction(this, sessionId))

            "cache.clear"//cache.clear
            -> return this.makePromiseResult(sessionId, JssdkCacheClearAction(this, sessionId))


            "adv.launch.show"
            ->//展示开屏广告，并在广告播放完毕之后回调
                return this.makePromiseResult(sessionId) {
                    // The params pass through fixJsonObjectParams first, which adds the {CACHE}
                    // key and, for some groups, {SANDBOX}. They may be null if params is not an
                    // object.
                    val params = fixJsonObjectParams(body["params"])
                    LaunchAdverts.getInstance().show(params, buildDefaultCallback(sessionId))
                }

            "system.isAppInstalled" ->
                return try {
                    // params must be a string package name. A non-string value or a null activity
                    // throws, and the reply is false.
                    this.makeNormalResult(sessionId, AndroidUtil.isAppInstalled(mActivity!!, body["params"].asString))
                } catch (err: Exception) {
                    this.makeNormalResult(sessionId, false)
                }

            "app.authorize" ->//app.authorize
                return this.makePromiseResult(sessionId, JssdkAppAuthorizeAction(this, body, sessionId))

            "app.web.type" -> return this.makeNormalResult(sessionId, mGroup.name)

            "app.web.version" -> // 当前 App 版本号
                return this.makeNormalResult(sessionId, Updater.getInstance().mainAppVersion)

            "app.terminalId" -> {
                return this.makeNormalResult(sessionId, "130")
            }
            "app.id" -> return this.makeNormalResult(sessionId, GtFutureLife.applicationId)

            "app.version" ->// 当前 App Shell 版本号
                return this.makeNormalResult(sessionId, GtFutureLife.versionName)

            "app.debug" -> return this.makeNormalResult(sessionId, false)

            "app.showAuthDialog" -> action.equals("app.showAuthDialog")

            "api.refreshToken" -> {
                val token = CommonBusinessUtils.getMainSp().getString("accessToken").replace("\"", "")
                if (!TextUtils.isEmpty(token)) {
                    GTNetworkManager.getInstance().addHeader("access-token", token)
                }
            }

            "app.refreshTokenVisitor" -> {
                // Strips every double quote from the stored token. Example: "\"abc\"" becomes abc.
                // The header is replaced only when something is left.
                val token = CommonBusinessUtils.getMainSp().getString("accessToken").replace("\"", "")
                if (!TextUtils.isEmpty(token)) {
                    GTNetworkManager.getInstance().addHeader("access-token", token)
                }
            }


            "app.disable.slide"
            -> {//app.disable.slide
                // type must be the string "true" or "false". Each value posts its bus event and
                // tells mOnBackPressListener. Other values, or a missing type, change nothing.
                val obj = GsonUtils.fromJson2(body.get("params").toString(), JsonObject::class.java)
                try {
                    val typu = obj.get("type").asString
                    when (typu) {
                        "true" -> {
                            run {
                                RxBusHelper.post(BaseEvent.withType("commonenable_backpress"))
                                mOnBackPressListener?.onEnableBackPress(true)
                            }
                        }

                        "false" -> {
                            run {
                                RxBusHelper.post(BaseEvent.withType("commondisable_backpress"))
                                mOnBackPressListener?.onEnableBackPress(false)
                            }
                        }
                    }

                } catch (e: Exception) {
                }
            }

            "localStorage.setItem"
            ->//H5本地存储
                return try {
                    // A missing value is stored as the literal text "undefined". The value must be
                    // a JSON primitive: an object or array makes asString throw, and the reply is
                    // false.
                    val params = body.get("params").asJsonObject
                    val key = params.get("key").asString
                    val value = if (params.has("value")) params.get("value").asString else "undefined"
                    mSP!!.put(key, value);
                    // Keys ending in "model.app" are also written to the MainActivity preferences
                    // under one fixed name, so only the most recent such key is kept there.
                    if (key.endsWith("model.app")) {
                        val sp = SPUtils.getInstance("MainActivity")
                        sp.put("nativeStorageKey", key)
                    }
                    this.makeNormalResult(sessionId, true)
                } catch (err: Exception) {
                    this.makeNormalResult(sessionId, false)
                }

            "localStorage.getItem"
            ->//H5获取本地存储
                return try {
                    val params = body.get("params").asJsonObject
                    val key = params.get("key").asString
                    // Runs at most once per view, and only for MAIN. The first stored key
                    // containing "model.token" sets the flag and derives the related keys.
                    // Example: "x.model.token" gives "x.model.user" and "x.model.town.vuex".
                    if (!thundLoadFlag) {
                        if (key.contains("model.token") && mGroup == Group.MAIN) {
                            val value = mSP!!.getString(key, "undefined")!!
                            if ("undefined" != value) {
                                thundLoadFlag = true//只初始化一次
                                val userKey = key.replace("model.token", "model.user")
                                val townKey = key.replace("model.token", "model.town.vuex")
                                val map = HashMap<String, Any>()
                                map["token"] = value
                                map["town"] = mSP!!.getString(townKey, "undefined")
                                map["user"] = mSP!!.getString(userKey, "undefined")
                                val baseEvent = BaseEvent.withType("commonthunder_load")
                                baseEvent.setParams(map)
                            }

                        }
                    }

                    // A missing key answers the string "undefined" instead of null, which matches
                    // what setItem stores for an absent value.
                    this.makeNormalResult(sessionId, mSP!!.getString(key, "undefined")!!)
                } catch (err: Exception) {
                    this.makeNormalResult(sessionId, "undefined")
                }

            "localStorage.removeItem"
            ->//H5删除本地存储
                return try {
                    val params = body.get("params").asJsonObject
                    // Removes a single key. A missing params object or key throws inside the try
                    // and the reply is false.
                    mSP!!.remove(params.get("key").asString);
                    this.makeNormalResult(sessionId, true)
                } catch (err: Exception) {
                    this.makeNormalResult(sessionId, false)
                }

            "localStorage.clear"
            -> {//H5清除本地存储
                // Unlike the other storage actions there is no try here, so a null mSP throws out
                // of this method.
                mSP!!.clear();
                return this.makeNormalResult(sessionId, true)
            }
        }
        return super.handleJssdkAction(action, sessionId, body)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ results are handled only while mTencent is set. For 11101, a timer is armed before
        // the data goes to Tencent: if the pending session id is still zero or above when it
        // fires, the page receives ERR_TIMEOUT and the id resets to -1. If the id was already
        // reset, the timer does nothing.
        if (mTencent != null && (requestCode == 11101 || requestCode == 10102)) {
            LogUtil.i(TAG, "qq.auth onActivityResult $requestCode")

            if (requestCode == 11101) {
                mTencentLoginTimeoutId = TimerManager.timeout({
                    if (mTencentLoginSessionId >= 0) {
                        sendRejectResult(mTencentLoginSessionId, "ERR_TIMEOUT", "授权超时")
                        mTencentLoginSessionId = -1
                    }
                }, 5000)
            }

            Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener)
        }

        // Every selected path is converted to base64 and the list is sent as a JSON array string.
        // A cancelled pick sends an empty string to the same session instead.
        if (requestCode == REQUEST_CODE_CHOOSE_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                val mSelected = Matisse.obtainPathResult(data)
                val mVideoPath = ArrayList<String?>()
                mSelected.forEach { path ->
                    mVideoPath.add(FileHelper.pathToBase64(path))//转base64
                }
                this.executeSessionCallback("video.picker", com.blankj.utilcode.util.GsonUtils.toJson(mVideoPath))
            } else
                this.executeSessionCallback("video.picker", "")
        } else if (requestCode == UCrop.REQUEST_CROP) {//crop 截脸完毕回调
            // Only a non-null output URI produces a reply; when the crop returns no output,
            // nothing is sent to the page.
            val uri = if (data != null) UCrop.getOutput(data) else null //裁切后图片的uri
            if (uri != null) {
                var thundEvent = BaseEvent.withType("safeguawrdface_crop_face_success")
                val map = HashMap<String, Any>()
                thundEvent.setParams(map)
                val str = uri.toString()
                map["fliePath"] = str.replaceFirst("file://", "").trim()
                // The reply has the shape {failed: 0, list: [{img, thumb}]}, and both img and
                // thumb hold the cropped image URI string.
                val result = jsonObject("failed" to 0, "list" to JsonArray())
                val item = JsonObject().apply {
                    set("img", uri.toString())
                    set("thumb", uri.toString())
                    // The item adds itself to the result list inside apply, so the list is filled
                    // before the callback runs.
                    result["list"].asJsonArray.add(this)
                }

                // Delivered under "photo.picker", so a crop started through goToCrop completes
                // that action's session.
                this.executeSessionCallback("photo.picker", result)
            }
        }
    }

    /**
     * Builds the map app's route-plan URI with the destination latitude, longitude and name, and
     * starts it only when an activity is bound.
     */
    private fun callAmap(data: JsonObject) {
        val intent = Intent()
        intent.setAction("android.intent.action.VIEW")
        intent.addCategory("android.intent.category.DEFAULT")
        val dlat = data.get("dlat").asString
        val dlon = data.get("dlon").asString
        val dname = data.get("dname").asString
        val uri = Uri.parse("amapuri://route/plan/?dlat=$dlat&dlon=$dlon&dname=$dname") //将功能Scheme以URI的方式传入data
        intent.setData(uri)
        mActivity?.startActivity(intent)
    }

    private fun callAliPay(data: JsonObject) {

        // "order" must be present as a string. A missing key throws before the pay call is
        // reached.
        val orderInfo = data.get("order").asString
        pay?.goToAliPay(orderInfo)

    }

    //微信支付
    private fun callWechatPay(data: JsonObject) {
        val WX_APPID = "YOUR_WX_APP_ID"
        // The API object is created and registered on every call, so nothing is cached between
        // payments.
        val mWxApi: IWXAPI = WXAPIFactory.createWXAPI(mActivity, WX_APPID, true)//微信支付 SDK
        mWxApi.registerApp(WX_APPID)
        if (mWxApi != null) {
            val req = PayReq()
            req.appId = WX_APPID
            try {
                // The lower-case param keys map onto PayReq's camel-case fields. On the first
                // missing or non-string field the catch logs the error, and sendReq still runs
                // with the fields set up to that point.
                req.partnerId = data.get("partnerid").asString
                req.prepayId = data.get("prepayid").asString
                req.nonceStr = data.get("noncestr").asString
                req.timeStamp = data.get("timestamp").asString
                req.packageValue = data.get("package").asString
                req.sign = data.get("sign").asString

            } catch (e: Exception) {
                e.printStackTrace()
            }

            mWxApi.sendReq(req)
        }

    }

    /**
     * onActivityResult dispatches on request codes, so this value has to differ from
     * UCrop.REQUEST_CROP and the two QQ codes.
     */
    val REQUEST_CODE_CHOOSE_VIDEO = 2333
    var isH5Control = true

    /**
     * A null URL returns at once. Otherwise cookies are turned on and stored: API 21 and above use
     * flush, and older devices use CookieSyncManager sync.
     */
    fun setCookie(url: String?) {
        if (url == null) {
            return
        }
        mCookieManager = CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)
        if (Build.VERSION.SDK_INT >= 21) {
            mCookieManager.flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        }
    }


    /**
     * Returns the integer handle that CallbackManager gives back, which native helpers take in
     * place of a callback object. Success resolves the session with the result, logged as JSON.
     * Failure rejects it with the code and message. Progress is only passed on to the default
     * behaviour.
     */
    internal fun buildDefaultCallback(sessionId: Int): Int {
        return CallbackManager.build(object : CallbackManager.Callback {
            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

            override fun onSuccess(result: Any?) {
                LogUtil.i(TAG, "buildDefaultCallback success " + Gson().toJson(result))
                this@BaseWebView.sendResolveResult(sessionId, result)
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(TAG, "buildDefaultCallback fail code: $code message: $message")
                this@BaseWebView.sendRejectResult(sessionId, code, message)
            }


        })
    }


    var messageHandlers = HashMap<String, BridgeHandler>()

    /**
     * 此方法会根据不同的webview去缓存不同的handlers
     */
    fun registerHandler(moduleName: String, handlerName: String, handler: BridgeHandler) {
        if (TextUtils.isEmpty(moduleName)) {
            val commonHandlerName = "common_" + handlerName
        } else {
            val handlerStoreName = moduleName + "_" + handlerName
            messageHandlers[handlerStoreName] = handler
        }
        val commonHandlerName = "common_" + handlerName
        messageHandlers[commonHandlerName] = handler
    }

    fun removeAllHandlers() {
        messageHandlers.clear()
    }

    fun executeHandler(overrideUrl: String) {
        // Finds the handler and data from the overridden URL. With no handler nothing happens. A
        // found handler requires non-null data.
        val handler: BridgeHandler? = RuxinBridgeUtil.fetchHandler(webView = this, overrideUrl = overrideUrl)
        val data = RuxinBridgeUtil.fetchData(overrideUrl)
        handler?.let {
            it.handler(data!!, object : CallBackFunction {
                override fun onCallBack(vararg data: String) {
                    // Each reply string is JSON-encoded and the results are joined with commas.
                    // Example: ("a","b") becomes callbacks[3]("a","b") for index 3. Because this
                    // is a javascript: load, resetAllStateInternal leaves the touch flag alone.
                    val sb = StringBuffer()
                    for (i in data.indices) {
                        if (i == 0) {
                            sb.append(Gson().toJson(data[i]))
                        } else {
                            sb.append("," + Gson().toJson(data[i]))
                        }
                    }
                    val callBackIndex = RuxinBridgeUtil.fetchCallbackIndex(overrideUrl)
                    this@BaseWebView.loadUrl("javascript:manager.GLOBAL_INSTANCE.callbacks[$callBackIndex]($sb)")
                }
            })
        }
    }

    @SuppressLint("CheckResult")
    fun getLocation(context: Context) {
        // The client is created once with this view as listener and then only restarted. The
        // context argument is used only on that first call.
        if (amapClient != null) {
            amapClient?.startLocation()
        } else {
            amapClient = RuxinLocationUtils.getAmapLocation(context, this, true)
            amapClient?.startLocation()
        }

    }

    override fun onLocationChanged(aMapLocation: AMapLocation) {
        // Stores every fix in AppConfig, which is where location.get.last reads it; nothing is
        // sent to the page from here.
        AppConfig.setALocation(aMapLocation)
        AppConfig.getALocation()?.let {
            if (it.getLatitude() > 0) {

            } else {
            }
        }
    }

    companion object {
        val TAG = BaseWebView::class.java.simpleName
    }

    override fun onPaySuccess() {
        // Resolves the session saved by app.callAliPay with an empty string.
        this.executeSessionCallback("app.callAliPay", "")
    }

    override fun onPayFail() {
    }
    //切割图片
    internal fun goToCrop(filePath: String) {
        val sourceUri = Uri.parse(filePath)
        // The output file in the "Crop" cache directory is named by the current time in
        // milliseconds, so each crop writes a new file.
        val mDestinationUri = Uri.fromFile(File(SandboxManager.getCacheDir("Crop"), "${System.currentTimeMillis()}.jpeg"))
        //裁剪属性设置
        val options = UCrop.Options()
        options.setHideBottomControls(true)//隐藏底部裁剪按钮
        options.setCircleDimmedLayer(false)
        options.setShowCropGrid(false)//隐藏裁剪框中的网格线
        options.setShowCropFrame(false)//隐藏裁剪框
        options.setToolbarTitle("选取照片")
        // Locks the crop to a 3:4 aspect ratio. The result returns to onActivityResult under
        // UCrop.REQUEST_CROP. A null activity throws TypeCastException before the crop screen
        // opens.
        UCrop.of(sourceUri, mDestinationUri)
                .withAspectRatio(3f, 4f)//设置宽高比
                .withOptions(options)
                .start((this@BaseWebView.mActivity
                        ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity")))
    }

}
