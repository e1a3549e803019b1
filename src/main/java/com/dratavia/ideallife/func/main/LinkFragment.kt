/*
 * Hosts a web view that loads a page URL, optionally only after a server check, and keeps the
 * bottom tab bar, a login overlay and the back key in step with that page. initData chooses the
 * URL, either one stashed in mOriginalUrl by aiLoad or the "url" argument, then runs initView to
 * register the web view and its callbacks before loading. Bus events from onEvent and page
 * callbacks switch the overlay, the back-key handling and show/hide tab events. File uploads from
 * the page store a callback and open a chooser or photo picker. onActivityResult then compresses
 * the picked files with Luban and answers the stored callback.
 */
package com.dratavia.ideallife.func.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.blankj.utilcode.util.ToastUtils
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.helper.NetworkHelper
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.AndroidBottomSoftBar
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.common_fragment_link.*

import me.iwf.photopicker.PhotoPicker

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LinkFragment : BaseDrataviaFragment()  {

    /**
     * When set before initData runs (aiLoad does this while the web view has no URL yet), this
     * wins over the "url" argument; initData writes the resolved URL back here.
     */
    var mOriginalUrl: String? = null

    private var mRootView: FrameLayout? = null
    /**
     * Single-Uri callback stored by openFileChooser; it is answered and set to null by the denial
     * path, onActivityResult or uploadImage.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback stored by onShowFileChooser; it is answered once with the whole array, or
     * with null on denial, missing data or a compression error, and then cleared.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Set by onFirstView and then follows onHiddenChanged; onPageFinished posts tab events only
     * while this is true.
     */
    var mUserVisible = false
    var permissions: RxPermissions? = null
    /**
     * Request code shared by the GET_CONTENT chooser and PhotoPicker, so onActivityResult handles
     * both results in one branch.
     */
    val FILECHOOSER_RESULTCODE = 120
    /**
     * Toggled by the backpress bus events; while false, onBackPressed swallows the key without
     * navigating.
     */
    var enableBackPress = true

    companion object {
        private const val EXTRA_PARAMS = "EXTRA_PARAMS"
        private const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"
        private val TAG = LinkFragment::class.java.simpleName
        /**
         * Null params are reported through CallbackManager and nothing starts; otherwise the
         * params travel as a JSON string, and initData reads them back under the same keys.
         */
        fun show(context: Context, params: JsonObject?, callbackId: Int) {
            params ?: return CallbackManager.errParamsInvalid(callbackId, "参数不能为空")
            context.startActivity(Intent(context, LinkActivity::class.java).apply {
                putExtra(EXTRA_PARAMS, params.toString())
                putExtra(EXTRA_CALLBACK_ID, callbackId)
            })
        }

        /**
         * Stores the URL under "url", the key initData falls back to when mOriginalUrl is empty.
         */
        fun newInstance(url: String): LinkFragment {
            val args = Bundle()
            args.putString("url", url)
            val fragment = LinkFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onFirstView() {
        mUserVisible = true
    }


    /**
     * Setup continues even when the network is unreachable; only the error layout is shown.
     * doRefreshContent calls this again, which repeats initView and reloads the URL.
     */
    override fun initData() {

        if (!NetworkHelper.isReachable) {
            showLayoutError()
        } else {
            showLayoutContent()
        }

        try {
            // Bundle.getInt returns 0 for a missing key, so a fragment made by newInstance gets 0
            // here; -1 results only when arguments is null.
            mCallbackId = arguments?.getInt(EXTRA_CALLBACK_ID) ?: -1
            val params = Gson().fromJson<JsonObject>(arguments?.getString(EXTRA_PARAMS) ?: "{}")

            initView()

            // Example: if aiLoad stashed a URL first, that URL is used; otherwise the argument is
            // used; with neither, an empty string is loaded.
            val url = if(mOriginalUrl.isNullOrEmpty()){
                arguments?.getString("url") ?: ""
            }else{
                mOriginalUrl!!
            }
            mOriginalUrl = url

            // URLs containing this marker load only once checkShit's request answers; all other
            // URLs load at once.
            if (url.contains("sp-fair")){
                //等待接口验证
                checkShit(url)
            }else{
                _web.loadUrl(url)
            }

        } catch (e: Exception) {
            CallbackManager.errParamsInvalid(mCallbackId, e.message ?: "")
        }
    }

    //是否执行了AILOAD,从原生重定向
    public var exeAiLoad = false

    /**
     * If the web view already shows a page, data is handed to the page through the
     * "api.routerReplace" request for the LINK group, and exeAiLoad ends up false. Otherwise the
     * URL is stashed for the next initData, and exeAiLoad stays true.
     */
    fun aiLoad(data: String,url:String) {

        exeAiLoad = true

        //广播原生已处理url
        if (_web != null && !_web.url.isNullOrEmpty()) {
            val group =  jsonObject("group" to MrWebView.Group.LINK.name)
            exeAiLoad = false
            _web.requestExec("api.routerReplace", group, data,object : CallbackManager.Callback {
                override fun onProgress(progress: Int, code: String, message: String) {
                    super.onProgress(progress, code, message)
                }

                override fun onSuccess(result: Any?) {
                    LogUtil.d("result", "${result}")
                }

                override fun onFailed(code: String, message: String) {
                    super.onFailed(code, message)
                }
            })
        }else {
            mOriginalUrl = url
            //暂存url
        }

    }


    /**
     * "commonrefresh_tab" re-reads the login state rather than trusting the last login or logout
     * event, then reloads the current page.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            "commonlogin" -> {
                _empty.visibility = View.GONE
            }
            "commonlogout" -> {
                _empty.visibility = View.VISIBLE
            }
            "commondisable_backpress" -> {
                enableBackPress = false
            }
            "commonenable_backpress" ->{
                enableBackPress = true
            }
            "commonrefresh_tab" -> {

                if (AppConfig.isLogin) {
                    _empty.visibility = View.GONE
                }else {
                    _empty.visibility = View.VISIBLE
                }

                _web.reload()
            }
        }
    }

    /**
     * The RxPermissions instance made here is what insertImage requests through; until this runs,
     * permissions is null and the request is skipped.
     */
    override fun initView(view: View?) {
        permissions = RxPermissions(this)

        if (AppConfig.isLogin) {
            _empty.visibility = View.GONE
        }else {
            _empty.visibility = View.VISIBLE
        }

        img_login.setOnClickListener {
            CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/login",true, true,null)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_link
    }


    /**
     * Stays -1 until initData reads it; errors caught in initData are reported against this id.
     */
    private var mCallbackId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Must run before loadUrl so that the callbacks and the upload and progress listeners are in
     * place for the first page.
     */
    private fun initView() {
        WebViewManager.add(_web)
        _web.register(mActivityCtx as AppCompatActivity,"link", MrWebView.Group.LINK)

        _web.callback = object : MrWebView.Callback {

            override fun onJSInterfaceInit(webView: MrWebView?) {
                super.onJSInterfaceInit(webView)
            }

            override fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
            }

            override fun onReceivedTitle(webView: MrWebView?, title: String?) { }

            // Example: after following a link, canGoBack is true, so the tab bar is hidden; back
            // at the first page it is shown again.
            override fun onPageFinished(webView: MrWebView?, url: String?) {
                super.onPageFinished(webView, url)
                if (mUserVisible) {
                    if (_web.canGoBack()) {
                        RxBusHelper.post(BaseEvent.withType("commonhide_tab"))
                    } else {
                        RxBusHelper.post(BaseEvent.withType("commonshow_tab"))
                    }
                }
            }

        }


        // Two entry points: openFileChooser opens a system chooser limited to images, while
        // onShowFileChooser routes to insertImage and returns true to take ownership of the
        // callback.
        _web.mOnWebFileUploadListener = object : BaseWebView.OnWebFileUploadListener {
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE)
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                mUploadCallbackAboveL = filePathCallback
                insertImage()
                return true
            }
        }


        _web.mOnProgressChangedListener = object : BaseWebView.OnProgressChangedListener {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The loading layout only fades to alpha 0, starting after 1000 ms and lasting 500
                // ms; it is not removed or hidden.
                if (newProgress == 100){
                    _loading_layout.animate().setStartDelay(1000).setDuration(500).alpha(0F)
                    //社区点击,进入底部tab消息栏
                    val oldUrl = mOriginalUrl ?: ""
                    // Unlike onPageFinished, this tab sync does not check mUserVisible; it depends
                    // only on the stored URL.
                    if (oldUrl.contains("ruxin-H5/circle")) {
                        if (_web.canGoBack()) {
                        RxBusHelper.post(BaseEvent.withType("commonhide_tab"))
                        } else {
                        RxBusHelper.post(BaseEvent.withType("commonshow_tab"))
                        }
                    }

                }
            }
        }

        // When the navigation bar is showing, the body's bottom margin is set to the bar height b
        // so page content is not drawn under it; the cast requires FrameLayout params.
        AndroidBottomSoftBar.isNavigationBarExist(mActivityCtx as Activity, AndroidBottomSoftBar.OnNavigationStateListener { isShowing, b ->
            if (isShowing) {
                (_body?.layoutParams as FrameLayout.LayoutParams).bottomMargin = b
            }
        })
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mUserVisible = !hidden
    }

    override fun doRefreshContent() {
        super.doRefreshContent()
        initData()
    }


    /**
     * The URL is loaded only from onResponse, so the page appears only after this check request
     * answers.
     */
    private fun checkShit(url: String){
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).let {
            it.checkScheme(
                RequestParamsBuilder()
                    .putString("publishType", "EXIST")
                    .putString("townId", AppConfig.currentTownId)
                    .putString("urlSchemes", "L0001")
                    .buildRequestBody())
        }, object : CommSubscriber<BaseResponse<String>>(mActivityCtx,"") {
            override fun onResponse(response: BaseResponse<String>?) {
            _web.loadUrl(url)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Always returns true, so the host never handles back itself. A fast repeat press does
     * nothing; otherwise the web history is walked back, and at its root the task is moved to the
     * background instead of being finished.
     */
    override fun onBackPressed(): Boolean {
        if (!CommonBusinessUtils.isFastClick()) {
            if (!enableBackPress) {
            } else {
                if (_web.canGoBack()) {
                    _web.goBack()
                } else {
                    (mActivityCtx as Activity).moveTaskToBack(false)
                }
            }
            return true
        }

        return true
    }

    @SuppressLint("CheckResult")
    private fun insertImage() {
        // The callback is kept until the picker returns. On denial both callbacks are answered
        // with null and cleared.
        permissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)?.subscribe(Consumer<Boolean> { granted ->
            if (granted) {
                // Up to 9 images, GIFs allowed, no camera tile; the result arrives under
                // FILECHOOSER_RESULTCODE with the paths in the "SELECTED_PHOTOS" extra.
                PhotoPicker.builder()
                    .setPhotoCount(9)
                    .setShowCamera(false)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(mActivityCtx as Activity, FILECHOOSER_RESULTCODE)
            } else {
                ToastUtils.showShort("相机权限未开启,请到“权限管理”打开", 3)
                mUploadCallbackAboveL?.onReceiveValue(null)
                mUploadCallbackAboveL = null
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
            }
        })
    }

    /**
     * Each path is compressed asynchronously; uris is indexed by position, so the delivered array
     * keeps the order of dataList however the jobs finish. Example: with 3 paths finishing in the
     * order 2, 0, 1, index goes 1, 2, 3, and at 3 the array is delivered with the files in their
     * original order.
     */
    private fun uploadImage(dataList: java.util.ArrayList<String>?) {
        dataList?.let {
            val uris = Array<Uri>(dataList!!.size) {i -> Uri.parse("") }
            var index = 0
            dataList!!.forEachIndexed { id, it ->
                Luban.with(mActivityCtx).load(File(it)).setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File) {
                        // The single-Uri callback receives a content Uri for each compressed file
                        // as it finishes.
                        mUploadMessage?.onReceiveValue(CommonBusinessUtils.getImageContentUri(mActivityCtx, file))

                        uris[id] = Uri.fromFile(file)
                        index += 1
                        if (index == dataList!!.size) {
                            mUploadCallbackAboveL?.onReceiveValue(uris)
                            mUploadCallbackAboveL = null
                            mUploadMessage = null
                        }
                    }

                    // The single callback is answered with null only when no file has succeeded
                    // yet, because onSuccess has already fed it otherwise.
                    override fun onError(e: Throwable?) {
                        LogUtil.e("Luban", "compress error :$e")
                        mUploadCallbackAboveL?.onReceiveValue(null)
                        mUploadCallbackAboveL = null
                        if (index == 0) {
                            mUploadMessage?.onReceiveValue(null)
                        }
                        mUploadMessage = null
                    }
                }).launch()
            }
        }

    }

    /**
     * Chooser results that find no stored callback, or that carry no data, return early and are
     * not forwarded to the web view or to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            FILECHOOSER_RESULTCODE -> {
                if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                    return
                }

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

                // Only the path list the photo picker returns under this key is read. The plain
                // GET_CONTENT chooser gives no such list, so its picked Uri is passed to the
                // single-Uri callback directly.
                val dataList = data.getStringArrayListExtra("SELECTED_PHOTOS")

                // The multi-Uri callback takes precedence; the single callback gets the raw Uri
                // when no path list exists and the compressed files otherwise.
                if (null != mUploadCallbackAboveL) {
                    uploadImage(dataList)
                } else if (null != mUploadMessage) {
                    if (dataList == null) {
                        mUploadMessage?.onReceiveValue(data.data)
                        mUploadMessage = null
                    } else {
                        uploadImage(dataList)
                    }
                }
            }
            else -> {
                // For any other request code, stored upload callbacks are dropped without being
                // answered.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL = null
                }

                if (mUploadMessage != null) {
                    mUploadMessage = null
                }
            }
        }
        // Every result that gets this far is forwarded to the web view and then to the base
        // fragment.
        _web.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
