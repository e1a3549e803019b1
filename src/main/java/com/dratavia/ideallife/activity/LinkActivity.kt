/*
 * Hosts a web page described by a JSON parameter object that the companion show() puts into the
 * launch intent along with a callback id. onCreate parses the object, sets up the title bar and
 * padding, and loads the URL. Any bad parameter is reported through CallbackManager instead.
 * initView wires the buttons, page callbacks and file-upload hooks, and wraps the content in a new
 * root so it can slide in and out. Image requests from the page go through insertImage,
 * onActivityResult and uploadImage, and each pending ValueCallback is answered once and then
 * cleared.
 */
package com.dratavia.ideallife.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.ideallife.R
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.AndroidBug5497Workaround
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.base.activity.BaseActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.AndroidBottomSoftBar
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.view.MrWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import kotlinx.android.synthetic.main.activity_link.*

import me.iwf.photopicker.PhotoPicker

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@Route(path = "/gt/link")
class LinkActivity : BaseActivity() {
    /**
     * Built with this activity at construction time; insertImage uses it to ask for storage
     * permission.
     */
    val permissions = RxPermissions(this)

    /**
     * One request code is shared by the system chooser and PhotoPicker, so onActivityResult
     * handles both in one branch.
     */
    val FILECHOOSER_RESULTCODE = 120
    /**
     * The web view's back-press listener sets this; while it is false, onBackPressed does nothing
     * at all.
     */
    var enableBackPress = true
    private var mRootView: FrameLayout? = null

    /**
     * Stays -1 until the extra is read; it is the id passed to CallbackManager when parameters are
     * rejected.
     */
    private var mCallbackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** 设置透明状态栏, 暗色文字。  */
        BarUtils.setStatusBarColor(this, 0)
        BarUtils.setStatusBarLightMode(this, true)

        setContentView(R.layout.activity_link)

        // A missing or non-string "url", malformed JSON or a failed URL check all land in the
        // catch, so the page is not loaded.
        try {
            mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
            // With no extra, the object is empty, so reading "url" below throws and the error path
            // runs.
            val jsonStr = intent.getStringExtra(EXTRA_PARAMS) ?: "{}"
            val json = Gson().fromJson<JsonObject>(jsonStr)

            // Registration and listeners are set before loadUrl, so the first page already has its
            // callbacks.
            initView()
            // 设置title
            _title.text = GsonUtil.getString(json["title"])
            val tempUrl = json["url"].asString
            // The flag defaults to false when the key is absent.
            val hideNavBar = if (json.has("hideNavBar")) {
                json["hideNavBar"].asBoolean
            } else {
                false
            }

            // Hiding is chosen if the URL text contains "hiddenSystemNavBar=true" or the flag is
            // set. The title bar is then removed and the page gets no top padding under the
            // transparent status bar. Otherwise the body is padded by the status bar height. Both
            // branches keep the URL unchanged.
            val url = if (tempUrl.contains("hiddenSystemNavBar=true") || hideNavBar) {
                _titleLayout.visibility = View.GONE
                _body.setPadding(0, 0, 0, 0)

                tempUrl
            } else {
                _body.setPadding(0, AppConfig.statusBarHeight, 0, 0)
                tempUrl
            }
            if (!RegexUtils.isURL(url)) throw Exception("无效的URL")
            // 加载网页
            _web.loadUrl(url)
            // The full parameter object is stored on the web view after loading has started.
            _web.mMiniAppInfo = json
        } catch (e: Exception) {
            CallbackManager.errParamsInvalid(mCallbackId, e.message ?: "")
        }


        // 不希望显示入场动画
        overridePendingTransition(0, 0)

        AndroidBug5497Workaround.assistActivity(this@LinkActivity)

    }


    private fun initView() {
        WebViewManager.add(_web)
        // Registers the web view with the name "link" in the LINK group.
        _web.register(this@LinkActivity, "link", MrWebView.Group.LINK)
        // 后退按钮
        _back.setOnClickListener {
            if (_web.canGoBack()) {
                _web.goBack()
            } else {
                finish()
            }
        }

        // 关闭按钮
        _close.setOnClickListener { finish() }

        // A title reported by the page replaces the one from the parameters. When a page finishes,
        // the loading overlay fades to zero alpha over 500 ms after a 1 s delay; it is only made
        // transparent, not hidden.
        _web.callback = object : MrWebView.Callback {
            override fun onReceivedTitle(webView: MrWebView?, title: String?) {
                _title.text = title
            }

            override fun onPageFinished(webView: MrWebView?, url: String?) {
                super.onPageFinished(webView, url)
                _loading_layout.animate().setStartDelay(1000).setDuration(500).alpha(0f)
            }
        }

        // 用新的根布局包裹内容视图, 供入场/离场动画使用
        mRootView = FrameLayout(this)
        // The decor's first child moves into mRootView with MATCH_PARENT size, and mRootView takes
        // that child's old layout params. Animating mRootView's X therefore moves the title bar
        // and the page together.
        val window = window
        val decorView = window.decorView as ViewGroup
        val childView = decorView.getChildAt(0)
        val lp1 = childView.layoutParams
        val lp2 = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        decorView.removeView(childView)
        mRootView?.addView(childView, lp2)
        decorView.addView(mRootView, lp1)

        // When a navigation bar is showing, the body's bottom margin is set to the height b the
        // listener reports.
        AndroidBottomSoftBar.isNavigationBarExist(this, object : AndroidBottomSoftBar.OnNavigationStateListener {
            override fun onNavigationState(isShowing: Boolean, b: Int) {
                if (isShowing) {
                    val layParam = _body.layoutParams as FrameLayout.LayoutParams
                    layParam.bottomMargin = b
                }

                LogUtil.d("shit", "shit show${isShowing}")
            }
        })
        // Two upload routes exist. openFileChooser keeps a single-Uri callback and opens the
        // system image chooser. onShowFileChooser keeps an array callback and goes through
        // insertImage, and returning true tells the WebView that the callback will be answered.
        _web.mOnWebFileUploadListener = object : BaseWebView.OnWebFileUploadListener {
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(
                        Intent.createChooser(i, "图片选择"),
                        FILECHOOSER_RESULTCODE)
            }

            override fun onShowFileChooser(
                    webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: WebChromeClient.FileChooserParams): Boolean {

                mUploadCallbackAboveL = filePathCallback

                insertImage()

                return true
            }
        }

        // Lets the page switch the hardware back key on or off.
        _web.mOnBackPressListener = object : BaseWebView.OnBackPressListener {
            override fun onEnableBackPress(enable: Boolean) {
                enableBackPress = enable
            }
        }
        // The entry animation needs mRootView, so it runs last.
        initEnterAnim()
    }

    /**
     * When permission is granted, PhotoPicker opens for up to 9 images, without a camera, with
     * GIFs and preview. Its result comes back under FILECHOOSER_RESULTCODE. When permission is
     * denied, both callbacks get null and are cleared, so the page's pending request is answered
     * and a new one can start.
     */
    @SuppressLint("CheckResult")
    private fun insertImage() {
        //  存储权限
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        PhotoPicker.builder()
                                .setPhotoCount(9)
                                .setShowCamera(false)
                                .setShowGif(true)
                                .setPreviewEnabled(true)
                                .start(this@LinkActivity, FILECHOOSER_RESULTCODE)
                    } else {
                        ToastManager.getInstance(this@LinkActivity).showToast("相机权限未开启,请到“权限管理”打开", 3)
                        mUploadCallbackAboveL?.onReceiveValue(null)
                        mUploadCallbackAboveL = null
                        mUploadMessage?.onReceiveValue(null)
                        mUploadMessage = null
                    }
                }
    }

    /**
     * Each callback is set by one upload route and set back to null once it has been answered.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * The entry and exit slides share this animator; clearRootViewAnim stops the previous one
     * before either starts.
     */
    private var mRootViewAnimator: ObjectAnimator? = null

    /***
     * 入场动画
     */
    private fun initEnterAnim() {
        clearRootViewAnim()

        // Defaults to 500 ms. The extra is removed after reading, so a later read of this intent
        // gets the default.
        val duration = intent.getIntExtra("EXTRA_ANIM_DURATION", 500)
        intent.removeExtra("EXTRA_ANIM_DURATION")
        // For a positive duration, the root starts one screen width to the right, for example X =
        // 1080 on a 1080-px display. After layout it animates X from 1080 to 0. A zero or negative
        // duration places it at the origin with no animation.
        if (duration > 0) {
            mRootView?.x = resources.displayMetrics.widthPixels.toFloat()
            mRootView?.y = 0f
            mRootView?.post {
                mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "X",
                        mRootView!!.x, 0f)
                mRootViewAnimator?.duration = duration.toLong()
                mRootViewAnimator?.start()
            }
        } else {
            mRootView?.y = 0f
            mRootView?.x = 0f
        }
    }

    /**
     * 清除根布局动画
     */
    private fun clearRootViewAnim() {
        // Listeners are removed before cancelling, because cancel() also fires onAnimationEnd.
        // That would otherwise run the exit listener's real finish.
        mRootViewAnimator?.removeAllListeners()
        mRootViewAnimator?.cancel()
    }

    override fun onDestroy() {
        _web.clearHistory()
        _web.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // Zero transitions keep system window animations from adding to the manual slide.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    /**
     * 重写finish()方法, 播放离场动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    override fun finish() {
        // Once the real finish has run, further calls return here. A call during the slide cancels
        // the running animator and starts again from X 0.
        if (isFinishing) {
            return
        }
        clearRootViewAnim()
        // Slides from 0 to the screen width over 500 ms. The activity is popped from
        // MrActivityManager and really finished only when the slide ends.
        mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "X",
                0f, resources.displayMetrics.widthPixels.toFloat())
        mRootViewAnimator?.duration = 500L

        mRootViewAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                MrActivityManager.pop(this@LinkActivity)
                doRealFinish()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        })
        mRootViewAnimator?.start()
    }

    /**
     * 真实的finish()方法
     */
    private fun doRealFinish() {
        super.finish()
    }

    /**
     * super.onBackPressed calls the overridden finish, so backing out of the last page also plays
     * the slide-out.
     */
    override fun onBackPressed() {

        if (enableBackPress) {
            if (_web.canGoBack()) {
                _web.goBack()
            } else {
                super.onBackPressed()
            }
        }

    }

    /**
     * For the chooser code, it returns early if no callback is waiting, and a null result (cancel)
     * answers both with null. PhotoPicker returns file paths under KEY_SELECTED_PHOTOS. The array
     * callback always goes through compression. The single callback takes data.data directly when
     * there is no path list, as from the system chooser. Any other code clears both callbacks.
     * Every result is still forwarded to the web view and super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return
            if (data == null) {
                mUploadCallbackAboveL?.onReceiveValue(null)
                mUploadCallbackAboveL = null
                mUploadMessage?.onReceiveValue(null)
                mUploadMessage = null
                return
            }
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
            mUploadCallbackAboveL = null
            mUploadMessage = null
        }
        _web.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Compresses each path with Luban asynchronously. Each success fills slot i, so the Uris keep
     * the selection order whatever order the results arrive in. The array callback fires only when
     * all succeed: with 3 picks, it fires at the third success. Every success gives the single
     * callback a content Uri. Any error sends null to the array callback and clears both, while
     * the single callback gets null only if nothing had succeeded yet. A null list leaves the
     * callbacks pending.
     */
    private fun uploadImage(dataList: java.util.ArrayList<String>?) {
        if (dataList != null) {

            // Slots hold empty Uris until their compression succeeds.
            var uriArray = Array(dataList.size, { _ -> Uri.parse("") })
            var successCount = 0

            for (i in 0 until dataList.size) {
                Luban.with(this).load(File(dataList[i]))
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {}
                            override fun onSuccess(file: File) {

                                mUploadMessage?.onReceiveValue(CommonBusinessUtils.getImageContentUri(this@LinkActivity, file))
                                val sFile = Uri.fromFile(file)
                                uriArray[i] = sFile

                                successCount++
                                if (successCount == dataList.size) {
                                    mUploadCallbackAboveL?.onReceiveValue(uriArray)

                                    mUploadCallbackAboveL = null
                                    mUploadMessage = null
                                }
                            }

                            override fun onError(e: Throwable?) {
                                com.sollenia.base.util.LogUtil.e("Luban", "compress error :$e")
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

    companion object {

        private val TAG = LinkActivity::class.java.simpleName

        private val EXTRA_PARAMS = "EXTRA_PARAMS"
        private val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"

        /**
         * Null params are reported with the callback id, and nothing is launched. The params
         * travel as a JSON string. An Activity context starts the screen for result with request
         * code 1; any other context starts it plainly.
         */
        fun show(context: Context, params: JsonObject?, callbackId: Int) {
            if (params == null) {
                CallbackManager.errParamsInvalid(callbackId, "参数不能为空")
                return
            }
            // 跳转的Intent
            val i = Intent(context, LinkActivity::class.java)
            i.putExtra(EXTRA_PARAMS, params.toString())
            i.putExtra(EXTRA_CALLBACK_ID, callbackId)
            // 启动页面
            if (context is Activity) {
                context.startActivityForResult(i, 1)
            } else {
                context.startActivity(i)
            }
        }

    }


}
