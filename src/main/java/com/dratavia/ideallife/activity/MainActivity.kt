/*
 * Hosts the app's main web view and ties it to login state, network headers, app updates and a SIP
 * intercom service. Startup runs in a fixed order: initView attaches the launch and updater
 * fragments, initData loads the updater's index page, and when a LaunchFinishEvent arrives the
 * user info is fetched and the updater is started. Login status decides whether the access token
 * is put into the request headers, whether SIP credentials are fetched and whether pending
 * invitations are queried. SIP state (account, password, server and the bound AIDL interface) is
 * shared by onRegisterSip, switchTalBack and the service connection, so credentials must be set
 * before binding.
 */
package com.dratavia.ideallife.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.content.Intent

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.BuildConfig
import com.dratavia.ideallife.R
import com.dratavia.ideallife.helper.LocationHelper
import com.dratavia.ideallife.launch.LaunchFinishEvent
import com.dratavia.ideallife.launch.LaunchFragment
import com.dratavia.ideallife.updater.Updater
import com.dratavia.ideallife.updater.UpdaterFragment
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.ApplicationDataEntity
import com.dratavia.module_common_business.data.owner.ApplyInfoEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.leo.kaituozheng.module_safecall.SafeCallApiService
import com.leo.kaituozheng.module_safecall.SipInfoEntity
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.syletro.bean.CallHistoryBean
import com.syletro.intercom.ISipAidlInterface
import com.syletro.intercom.SCallBackListener
import com.syletro.service.PjsipService

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main.*

import me.iwf.photopicker.PhotoPicker

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseDrataviaActivity() {
    companion object {
        fun  show(){

        }

        /**
         * Preference key under which the URL typed into the URL bar is saved.
         */
        private var SP_KEY_URL = "SP_KEY_URL"
        const val EXTRA_ANIM_DURATION = "EXTRA_ANIM_DURATION"
        /**
         * Default page shown in the URL bar when nothing has been saved and used when the bar is
         * left empty.
         */
        private const val INDEX_JSSDK = "file:///android_asset/jssdk/jssdkDemo.html"
        private const val INDEX_MAIN = "file:///android_asset/main/index.html"
        val TAG: String = MainActivity::class.java.simpleName
        /**
         * Key read from the main shared preferences to get the access token.
         */
        private var ACCESS_TOKEN = "accessToken"
    }


    /**
     * True only when the last user info fetch returned a non-empty userPhone.
     */
    var isLogin: Boolean = false
    /**
     * Preference file named "MainActivity" that keeps the last URL entered in the URL bar.
     */
    private val mSP = SPUtils.getInstance("MainActivity")
    private val mLaunchFragment = LaunchFragment()
    /**
     * Handed to Updater in initData and placed into its container in initView.
     */
    private var mUpdaterFragment =  UpdaterFragment()
    /**
     * Last user parsed in judgeLoginStatus; its phone is the key for the SIP info request.
     */
    var mUser : ApplicationDataEntity.ApplicationUserInfoEntity? = null

    override fun initData() {
        // The updater is given its fragment before indexUrl is read on the line after next.
        Updater.getInstance().initialize(mUpdaterFragment)
        EventBus.getDefault().register(this)

        AppUtils.registerAppStatusChangedListener(this, mAppStatusChangedListener)
        _web.loadUrl(Updater.getInstance().indexUrl)
        // A deep link's data string is passed on to the web view; with no intent or no data it
        // becomes an empty string.
        _web.openUrl = intent?.dataString ?: ""
        LogUtil.d(TAG, CommonBusinessUtils.getMainSp().getString(ACCESS_TOKEN))

    }


    /**
     * Fetches user info, sets town and area headers from it, then starts the logged-in services or
     * tears down the intercom.
     */
    private fun judgeLoginStatus(){
        CommonBusinessUtils.getUserInfo(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.d(BaseWebView.TAG, "UserInfo:$result")
                // The cast assumes the callback always delivers a JsonObject; any other type
                // throws here.
                val jsonObject: JsonObject = result as JsonObject
                mUser = GsonUtils.fromJson2(jsonObject.toString(), ApplicationDataEntity.ApplicationUserInfoEntity::class.java)

                GTNetworkManager.getInstance().addHeader("Shop-townId", mUser?.id).addHeader("Shop-areaId", mUser?.defaultAreaId)

                // Example: userPhone null or "" gives false, so the else branch unbinds any SIP
                // service instead of fetching SIP info.
                isLogin = !mUser?.userPhone.isNullOrEmpty()
                if (isLogin){
                    // The token header is set before dealWithSip and dealWithReceiver so their
                    // requests go out with it.
                    setTokenToHeader()
                    dealWithSip()
                    dealWithReceiver()
                }else{
                    switchTalBack(0)
                }
            }
        })
    }

    /**
     * 显示切换房屋对话框
     */
    private fun showProjectChooseDialg(fullName: String?, areaId: String?) {


        // The cancel button only closes the dialog; the ensure button opens the house chooser with
        // type 1. A null fullName becomes the title "null" through toString.
        GTDialog.Builder(this)
                .setTitle(fullName.toString())
                .setContent("如果想要使用我们为您准备的全部服务，请先选房")
                .setLayoutId(R.layout.common_project_choose_dialog)
                .setOnCancelListener("先逛逛", object : GTDialog.OnCancelListener {
                    override fun onCancel() {

                    }
                })
                .setOnEnsureListener("去选房", object : GTDialog.OnEnsureListener {
                    override fun onEnsure() {
                        NavRouter.getInstance().withString("roomFullName", fullName)
                                .withString("areaId", areaId)
                                .withInt("type", 1)
                                .toUri(this@MainActivity, "/common/choose/block")
                    }
                })
                .show()
    }

    /**
     * 设置accessToken到网络请求头
     */
    private fun setTokenToHeader() {
        val accessToken = CommonBusinessUtils.getMainSp().getString(ACCESS_TOKEN)
        // Quotes are stripped because the stored value may be JSON-encoded; for example \"abc\"
        // becomes abc. An empty result adds no header, so an older header stays in place.
        val token = accessToken.replace("\"", "");
        if (!token.isNullOrEmpty()) {
            GTNetworkManager.getInstance().addHeader("access-token", token)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onResume() {
        super.onResume()

        // Forces the body to redraw each time the screen comes back to the front.
        _body.invalidate()
    }

    override fun onDestroy() {
        // Listeners are removed and the intercom is unbound before the web view is destroyed, so
        // no callback reaches a dead view.
        EventBus.getDefault().unregister(this)
        AppUtils.unregisterAppStatusChangedListener(this)
        switchTalBack(0)
        _web.clearHistory()
        _web.destroy()

        super.onDestroy()
    }

    override fun initView() {
        // Posted so it runs after layout, when paddingTop is known. The negative top margin pulls
        // the body up under the status bar, and the web view is told the padding height.
        _body.post {
            val lp = _body.layoutParams as FrameLayout.LayoutParams
            lp.topMargin = -_body.paddingTop
            _body.layoutParams = lp
            _web.statusBarHeight = _body.paddingTop
        }

        // Launch and updater fragments each go into their own container; the updater fragment must
        // be the same instance that Updater was given.
        supportFragmentManager.beginTransaction()
                .replace(R.id._launch_container, mLaunchFragment)
                .commit()
        supportFragmentManager.beginTransaction()
                .replace(R.id._updater_container,mUpdaterFragment)
                .commit()

        WebViewManager.setMain(_web)
        _web.register(this, "main", MrWebView.Group.MAIN)
        // While a page loads, the overlays fade in and the Go button fades out and is disabled, so
        // a second load cannot start mid-load; both are reversed on finish.
        _web.callback = object : MrWebView.Callback {
            override fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {
                _web_loading.animate().setDuration(300).alpha(1f)
                _loading.animate().setDuration(300).alpha(1f)
                _go.animate().setDuration(300).alpha(0f)
                _go.isEnabled = false
            }

            override fun onPageFinished(webView: MrWebView?, url: String?) {
                _web_loading.animate().setDuration(300).alpha(0f)
                _loading.animate().setDuration(300).alpha(0f)
                _go.animate().setDuration(300).alpha(1f)
                _go.isEnabled = true
            }
        }

        // Restores the last URL typed, or the JSSDK demo page if none was saved.
        _url.setText(mSP.getString(SP_KEY_URL, INDEX_JSSDK))
        // The hardware Enter key and the IME Done action both load the typed URL without saving
        // it; only the Go button saves it.
        _url.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    loadUrl()
                    true
                }
                else -> false
            }
        }
        _url.setOnEditorActionListener { v, actionId, event ->
            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    loadUrl()
                    true
                }
                else -> false
            }
        }
        // In release builds the URL bar is collapsed to zero height, so only debug builds can type
        // URLs.
        if (!BuildConfig.DEBUG) {
            _url_layout.layoutParams.height = 0
        }
        _loading.alpha = 0f

        _go.setOnClickListener {
            // An empty field falls back to the JSSDK demo page before the URL is saved and loaded.
            if (_url.text.toString().length == 0) {
                _url.setText(INDEX_JSSDK)
            }
            mSP.put(SP_KEY_URL, _url.text.toString())
            loadUrl()
        }

        _web.mVideoScreenChangeListener = object : BaseWebView.OnVideoScreenChangeListener {
            // Fullscreen video swaps the web view for the video container and forces landscape;
            // leaving fullscreen empties the container and returns to portrait.
            override fun onScreenChange(isFullScreen: Boolean, view: View?) {
                if (isFullScreen) {
                    _web.visibility = View.GONE
                    _video_container.visibility = View.VISIBLE
                    _video_container.addView(view)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    _video_container.removeAllViews()
                    _video_container.visibility = View.GONE
                    _web.visibility = View.VISIBLE
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }

        _web.mOnWebFileUploadListener = object : BaseWebView.OnWebFileUploadListener {
            // Path for the older single-Uri upload callback: the callback is kept and a system
            // chooser limited to images is opened.
            override fun openFileChooser(uploadFile: ValueCallback<Uri>, acceptType: String?, captureType: String?) {
                mUploadMessage = uploadFile
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE)

            }

            // Path for the Uri-array callback: the callback is kept and insertImage asks for
            // permissions and opens the photo picker. Returning true tells the web view the
            // callback will be answered later.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mUploadCallbackAboveL = filePathCallback
                insertImage()
                return true
            }
        }
    }

    override fun onBackPressed() {
        // Back is handled only by the web view; super is not called, so the activity is not
        // finished here.
        _web.onBackPressed()
    }

    private fun loadUrl() {
        val url = _url.text.toString()
        _web.loadUrl(url)
    }

    /**
     * When the updater has a page to show, it is loaded into the main web view.
     */
    private fun startUpdater() {
        Updater.getInstance().start(object : Updater.Callback {
            override fun render(it: String) {
                _web.loadUrl(it)
            }
        })
    }


    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        // The result goes to the web view first, where the file upload callbacks can be answered.
        _web.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on a background thread after the launch screen finishes and begins the login check and
     * the update check.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(
            event: LaunchFinishEvent
    ) {
        LogUtil.i(TAG, event.toString())
        judgeLoginStatus()
        startUpdater()

    }


    /**
     * Bound SIP service interface; it is null when not bound or after a teardown.
     */
    private var iSipAidlInterface: ISipAidlInterface? = null
    private var sipAccount:String? = null
    private var sipPassword:String? = null
    private var sipServcer:String? = null

    /**
     * onServiceConnected uses the server, account and password set earlier by onRegisterSip, so
     * these must be filled before bindService is called.
     */
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            LogUtil.e(TAG, "onServiceDisconnected name.getClassName()" + name.getClassName())
            iSipAidlInterface = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogUtil.e(TAG, "cf")
            iSipAidlInterface = ISipAidlInterface.Stub.asInterface(service)
            try {
                // The server is set first, then the call listener, then account registration, then
                // auto-accept; a RemoteException stops the steps that remain.
                iSipAidlInterface!!.init(sipServcer)
                iSipAidlInterface!!.registerListener(stub)//注册接听监听

                // 注册sip账号
                iSipAidlInterface!!.registerSip(sipAccount,sipPassword,sipServcer)
                iSipAidlInterface!!.registerAcceptConditions(true)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

        }
    }

    var message: String = ""
    /**
     * Receives callbacks from the SIP service; only the heartbeat keeps state and the door
     * callback shows a toast.
     */
    internal var stub: SCallBackListener = object : SCallBackListener.Stub() {
        override fun callBack(flag: Int, beanMain: CallHistoryBean) {
            LogUtil.d(TAG, "pisipsevice call back code===$flag")

        }

        override fun heartBeat(flags: Int, status: Boolean) {
            LogUtil.e(TAG, "sip heartBeat$status")

            // The heartbeat status is turned into a success or failure text for registration,
            // which is stored in message and logged.
            if (status) {
                message = "账号注册成功"
            } else {
                message = "账号注册失败"
            }
            LogUtil.d(TAG, message)

        }

        override fun doorStatusCallBack(flag: Boolean) {
            // The second toast argument is 1 on success and 3 on failure.
            if (flag) ToastManager.getInstance(this@MainActivity).showToast("开门成功!", 1) else
                ToastManager.getInstance(this@MainActivity).showToast("开门失败!", 3)
        }
    }

    /**
     * 前台时开启定位，后台时停止定位
     */
    private val mAppStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        // Location updates run only while the app is in the foreground.
        override fun onForeground() {
            LocationHelper.register()
        }

        override fun onBackground() {
            LocationHelper.unregister()
        }
    }


    /**
     * 处理对讲拨号功能
     */
    private fun dealWithSip(){
        // Asks the server for SIP info by the user's phone; a response with no data tears the
        // intercom down, otherwise the data goes to onRegisterSip. When not logged in, the
        // teardown runs directly.
        if (isLogin){
            val apiService = GTNetworkManager.getInstance().create(SafeCallApiService::class.java)
            val map = RequestParamsBuilder()
                    .putString("phone", mUser?.userPhone)
                    .build()

            val request = apiService.getSipInfo(map)

            startRequest(request, object : CommSubscriber<BaseResponse<SipInfoEntity>>(this, ""){
                override fun onResponse(response: BaseResponse<SipInfoEntity>?) {
                    response?.let {
                        if (it.getData() == null){
                            switchTalBack(0)
                        }else{
                            onRegisterSip(it.getData()!!)
                        }
                    }
                }
            })
        }else{
            switchTalBack(0)
        }

    }


    /**
     * Stores the SIP server, account and password, then lets the isAnswer flag choose between
     * binding (1) and unbinding (any other value).
     */
    fun onRegisterSip(sip: SipInfoEntity) {
        sipServcer = "sip.gateway.example"
        sipAccount = sip.sipAccount
        sipPassword = sip.sipPassword

        val answer = sip.isAnswer
        switchTalBack(answer)
    }

    /**
     * With 1, any existing binding is first unregistered and unbound, then the service is bound
     * again only if account and password are both non-empty. Any other value only unregisters and
     * unbinds. If unRegisterSip throws, unbind and the null reset are skipped and the exception is
     * only printed.
     */
    private fun switchTalBack(switch: Int){
        if (1 == switch){
            iSipAidlInterface?.let {
                try {
                    it.unRegisterSip()
                    unbindService(serviceConnection)
                    iSipAidlInterface = null
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            
            if (!TextUtils.isEmpty(sipAccount) && !TextUtils.isEmpty(sipPassword)){
                val serviceIntent = Intent(this, PjsipService::class.java)
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)
            }
        }else{
            iSipAidlInterface?.let {
                try {
                    it.unRegisterSip()
                    unbindService(serviceConnection)
                    iSipAidlInterface = null
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }
    }

        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
        }




    /**
     * Routes base events by type string; events of any other type are ignored here.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super@MainActivity.onEvent(baseEvent)
        when (baseEvent.type) {
            "commonlogin" -> { judgeLoginStatus() }
            "safeguawrdupdate_safeguard_talkback_status" -> { dealWithSip() } //对讲状态更新
            "commonchoose_project" -> {
                CommonBusinessUtils.getUserProject(object : CallbackManager.Callback {
                    override fun onSuccess(result: Any?) {
                        // Sets the Shop-townId header from the id field of the chosen project.
                        val param = GsonUtils.fromJson2<JsonObject>(result.toString(), JsonObject::class.java)
                        GTNetworkManager.getInstance().addHeader("Shop-townId", param.get("id").toString())
                    }
                })
            }
            "commonshow_dialog" ->{ //显示切换房屋弹窗
                // Expects a JSON string under "data"; a missing areaName or areaId becomes an
                // empty string.
                val str = baseEvent.params["data"] as String
                val param = GsonUtils.fromJson2<JsonObject>(str, JsonObject::class.java)
                showProjectChooseDialg(GsonUtil.getString(param.get("areaName"),""),GsonUtil.getString(param.get("areaId"),""))
            }
            "commonlogout"->{ //退出登陆时，置为空
                // Re-reads user info, which turns isLogin off once the phone is gone, and then
                // unbinds the intercom.
                judgeLoginStatus()
                switchTalBack(0)

            }
        }

    }


    /**
     * 监听用户邀请信息
     */
    private fun dealWithReceiver(){
        // Fetches pending invitations; when one has a non-null id, the invitation receive page
        // opens with the entity as JSON.
        val api = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
        val params = RequestParamsBuilder().build()

        val request = api.queryApplyInfos(params)
        startRequest(request, object : CommSubscriber<BaseResponse<ApplyInfoEntity?>>(this, ""){
            override fun onResponse(response: BaseResponse<ApplyInfoEntity?>?) {
               response?.let {
                    val data = it.getData()
                    data?.let {
                        val entity = it
                        if (entity.id != null){
                            NavRouter.getInstance().withString("data", GsonUtils.toJson(it))
                                    .toUri(this@MainActivity as Activity?, "/common/inviterReceive")
                        }
                    }
               }
            }
        })

    }


    /**
     * 插入图片
     */
    private fun insertImage() {
        // Both storage and camera permission must be granted. On refusal both upload callbacks are
        // answered with null and cleared.
        getPermissions()
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(integer: Boolean?) {
                        // Both permissions granted opens the photo picker with up to 9 photos,
                        // camera, GIF and preview, reporting back under the file chooser request
                        // code; a null result throws here.
                        if (integer !!) {
                            PhotoPicker.builder()
                                    .setPhotoCount(9)
                                    .setShowCamera(true)
                                    .setShowGif(true)
                                    .setPreviewEnabled(true)
                                    .start(this@MainActivity as Activity, FILECHOOSER_RESULTCODE)
                        } else {
                            ToastManager.getInstance(this@MainActivity).showToast("相机权限未开启,请到“权限管理”打开", 3);
                            mUploadCallbackAboveL?.onReceiveValue(null)
                            mUploadMessage?.onReceiveValue(null)
                            mUploadCallbackAboveL = null
                            mUploadMessage = null

                        }
                        }

                })

    }

}
