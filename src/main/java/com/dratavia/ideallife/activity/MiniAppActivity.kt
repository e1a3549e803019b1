/*
 * Hosts one mini app in a web view and runs a fixed pool of activity slots for it. The companion
 * keeps six Cache slots in a recency queue. `show` finds the slot whose urlSchemes matches, or
 * else takes a free slot or the oldest one, and starts that slot's activity class with the params
 * as JSON. `onCreate` parses those params into a load path and a web-view group, then loads the
 * page. `finish` does not end the activity: it slides the root view off-screen and moves the task
 * back, while `exit` really finishes it. Web file-chooser requests run through a permission check,
 * a photo picker and Luban compression, then go back to the web view.
 */
package com.dratavia.ideallife.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.blankj.utilcode.util.BarUtils
import com.github.salomonbrys.kotson.contains
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.AndroidBug5497Workaround
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.base.activity.SwipeActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.AndroidBottomSoftBar
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil
import com.sollenia.base.view.MrWebView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_mini_app.*
import me.iwf.photopicker.PhotoPicker
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

open class MiniAppActivity : SwipeActivity() {

    companion object {

        private val TAG = MiniAppActivity::class.java.simpleName

        /**
         * Extra keys that `show` writes and that `onCreate` and `onNewIntent` read back; the
         * params travel as a JSON string and are parsed again on arrival.
         */
        const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"
        const val EXTRA_PARAMS = "EXTRA_PARAMS"
        const val EXTRA_SANDBOX = "EXTRA_SANDBOX"

        /**
         * Order is recency: `show` and `clearCache(cache)` move a slot to the end, so `first()` is
         * the least recently used slot. For example, with slots A–F all in use, reopening A moves
         * it last, and the next unseen urlSchemes recycles B.
         */
        private val sCacheQueue = arrayListOf(
                MiniApp1Activity.Companion as Cache,
                MiniApp2Activity.Companion as Cache,
                MiniApp3Activity.Companion as Cache,
                MiniApp4Activity.Companion as Cache,
                MiniApp5Activity.Companion as Cache,
                MiniApp6Activity.Companion as Cache)

        /**
         * Set by `show` before urlSchemes is checked, so it holds the latest params even when that
         * call then reports invalid params.
         */
        var mMiniAppInfo: JsonObject? = null

        fun clearCache() {
            // Clears every slot, which calls `exit()` on any live activity; the queue order is
            // left unchanged.
            sCacheQueue.forEach { it.clear() }
        }

        private fun clearCache(activity: MiniAppActivity) {
            // Matches by the runtime class of the activity; when no slot has that class, `c` is
            // null and nothing happens.
            val c = sCacheQueue.firstOrNull { it.cls == activity::class.java }
            clearCache(c)
        }

        /**
         * Resets the slot and moves it to the end, so `firstOrNull { !it.hasUsed() }` picks other
         * free slots before this one.
         */
        private fun clearCache(cache: Cache?) {
            cache?.also {
                it.clear()
                sCacheQueue.remove(it)
                sCacheQueue.add(it)
            }
        }

        /**
         * Never returns null: an empty name or no matching slot gives a fresh empty JsonObject.
         */
        fun getCache(urlSchemes: String): JsonObject {
            if (urlSchemes.isEmpty()) return JsonObject()
            val c = sCacheQueue.firstOrNull { it.urlSchemes == urlSchemes }
            return c?.params?.run { this } ?: JsonObject()
        }

        /**
         * Ends in the error callback and returns at once when params is null or urlSchemes is
         * missing or not a string; otherwise it always starts an activity.
         */
        fun show(context: Context, params: JsonObject?, sandbox: String, callbackId: Int) {
            if (params == null) {
                CallbackManager.errParamsInvalid(callbackId, "参数不能为空")
                return
            }
            mMiniAppInfo = params
            val urlSchemes = try {
                params["urlSchemes"].asString
            } catch (e: Exception) {
                CallbackManager.errParamsInvalid(callbackId)
                return
            }

            var cache = sCacheQueue.firstOrNull { it.urlSchemes == urlSchemes }

            // With newInstance true, the existing slot's activity is exited and the request is
            // then handled as a miss.
            val newInstance = GsonUtil.getBoolean(params["newInstance"])

            if (newInstance) {
                clearCache(cache)
                cache = null

            } else {
                // A hit moves the slot to the end, marking it most recently used.
                if (cache != null) {
                    sCacheQueue.remove(cache)
                    sCacheQueue.add(cache)
                }
            }

            // 0 for a freshly assigned slot and 500 when an existing slot is reused;
            // `initEnterAnim` reads it as EXTRA_ANIM_DURATION.
            val duration = if (cache == null) {
                // no instance for these urlSchemes: take a free slot, otherwise recycle the oldest one
                cache = sCacheQueue.firstOrNull { !it.hasUsed() }
                if (cache == null) {
                    cache = sCacheQueue.first()
                    // Recycling exits the activity that held the oldest slot and moves that slot
                    // to the end.
                    clearCache(cache)
                }
                0

            } else 500

            val intent = Intent(context, cache.cls)
            intent.putExtra(EXTRA_PARAMS, params.toString())
            intent.putExtra(EXTRA_SANDBOX, sandbox)
            intent.putExtra(EXTRA_CALLBACK_ID, callbackId)
            intent.putExtra("EXTRA_ANIM_DURATION", duration)

            context.startActivity(intent)
        }
    }

    /**
     * One pool slot tied to an activity class. The activity is held weakly, so the slot does not
     * keep it alive.
     */
    open class Cache(val cls: Class<*>) {
        var instance: WeakReference<MiniAppActivity>? = null
        var params: JsonObject? = null
        var urlSchemes: String = ""

        /**
         * Has a side effect: once the weak reference has been cleared, the slot is reset, so it
         * reads as free.
         */
        fun hasUsed(): Boolean {
            if (instance?.get() == null) {
                clear()
                return false
            }
            return true
        }

        /**
         * Fills the slot from the params; urlSchemes is read through GsonUtil.getString.
         */
        fun use(activity: MiniAppActivity, params: JsonObject) {
            this.instance = WeakReference(activity)
            this.params = params
            this.urlSchemes = GsonUtil.getString(params["urlSchemes"])
        }

        fun clear() {
            // Calls `exit()`, which finishes the live activity right away, without the slide-down
            // in `finish`.
            instance?.get()?.exit()
            urlSchemes = ""
            params = null
            instance = null
        }
    }

    /**
     * The fields from here to mGroup are filled in `onCreate` from the launch params.
     */
    private var mUrlSchemes = ""

    private var mVersion = ""
    private var mAppId = ""
    private var mAppName = ""
    private var mPath = ""
    private var mSandbox = ""
    private var mAppIdInt = 0
    private var mAccountId = 0
    private var mTownId = 0
    private var mGroup = MrWebView.Group.NONE

    /**
     * -1 means no callback is pending; `onResume` reports success once and then resets it to -1.
     */
    private var mCallbackId = -1
    private var mRootView: FrameLayout? = null

    // 是否手动关闭
    var mManualClose = false
    /**
     * Shared by the enter and close slides; `clearRootViewAnim` cancels the previous one before a
     * new one starts.
     */
    private var mRootViewAnimator: ObjectAnimator? = null

    /**
     * Set by the video fullscreen listener; `goBack` checks it first, so Back leaves fullscreen
     * before it navigates.
     */
    var isFullScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // This flag is needed for the navigationBarColor set on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.navigationBarColor = Color.parseColor("#FAFAFA")
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)

        super.onCreate(savedInstanceState)
        // Turns off the system transition, because the entry and exit motion comes from sliding
        // mRootView.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_mini_app)

        // Any bad or missing field throws into the catch. There the error is reported, this slot
        // is cleared and `exit()` is called.
        try {
            mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
            mSandbox = intent.getStringExtra(EXTRA_SANDBOX)
            val params = Gson().fromJson<JsonObject>(intent.getStringExtra(EXTRA_PARAMS))

            mUrlSchemes = GsonUtil.getString(params["urlSchemes"])
            if (mUrlSchemes.isEmpty()) {
                throw Exception("urlSchemes不能为空")
            }
            mVersion = GsonUtil.getString(params["versions"])
            mAppIdInt = params["id"].asInt
            // JSON null gives "" or -1. A key that is absent leaves the value null, so the call
            // throws and ends in the catch.
            mAppId = if (params["appId"].isJsonNull) "" else params["appId"].asString
            mAppName = GsonUtil.getString(params["applyName"])
            mAccountId = if (params["accountId"].isJsonNull) -1 else params["accountId"].asInt
            mTownId = params["townId"].asInt
            mPath = GsonUtil.getString(params["path"]).replace("{SANDBOX}", mSandbox)
            // Unknown applyType values map to NONE; a missing applyType throws.
            mGroup = when (params["applyType"].asString) {
                "INNER" -> MrWebView.Group.INNER
                "ABROAD" -> MrWebView.Group.OUTER
                "LIGHT" -> MrWebView.Group.LIGHT
                else -> MrWebView.Group.NONE
            }

            when (mGroup) {
                MrWebView.Group.INNER, MrWebView.Group.OUTER -> {
                    mPath = "file://$mPath"
                }

                MrWebView.Group.LIGHT -> {
                    // For LIGHT apps the raw path, without the sandbox replacement, wins when it
                    // is non-empty; otherwise url is loaded.
                    val url = if ("url" in params) params["url"].asString else ""
                    var path = if ("path" in params) params["path"].asString else ""
                    if (path.isNullOrEmpty()) {
                        path = url
                    }
                    mPath = path
                }
                else -> {
                }
            }

            // Hook for subclasses to record this activity in their slot; the base version does
            // nothing.
            cache(this@MiniAppActivity, params)
            _web.mMiniAppInfo = params

        } catch (e: Exception) {

            CallbackManager.errParamsInvalid(mCallbackId, e.message ?: "")
            clearCache(this@MiniAppActivity)
            exit()
        }

        // Puts 0 in the extra, so the `initEnterAnim` call below places the root at y=0 with no
        // slide.
        intent.putExtra("EXTRA_ANIM_DURATION", 0)

        initView()
        initEnterAnim()
        LogUtil.i(TAG, mPath)
        // The cookie is set before the load, so it applies to the first request.
        _web.setCookie(mPath)
        _web.loadUrl(mPath)

        AndroidBug5497Workaround.assistActivity(this);

    }

    /**
     * No-op in this class; subclasses override it to register in their Cache.
     */
    protected open fun cache(activity: MiniAppActivity, params: JsonObject) {}

    /**
     * Cancels any running slide and takes the new callback id for `onResume` to report. If
     * `finish` had slid the view away, the enter slide is played again.
     */
    override fun onNewIntent(intent: Intent) {
        clearRootViewAnim()
        super.onNewIntent(intent)
        overridePendingTransition(0, 0)
        mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
        if (mManualClose) {
            initEnterAnim()
            mManualClose = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports to the caller of `show` on every resume that has a pending id, whether the
        // activity was just created or brought back.
        CallbackManager.success(mCallbackId)
        mCallbackId = -1

        _web.invalidate()
    }


    override fun onDestroy() {
        // The web view's history is cleared and the view destroyed before super.onDestroy.
        _web.clearHistory()
        _web.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        overridePendingTransition(0, 0)
        super.onPause()
    }

    private fun initView() {
        WebViewManager.add(_web)
        // The register key mixes three ids. For example, appId "a1", townId 3 and accountId -1
        // give "appIda1_townId3_accountId-1".
        _web.register(this, "appId${mAppId}_townId${mTownId}_accountId${mAccountId}", mGroup)

        _web.callback = object : MrWebView.Callback {
            override fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {
                // The loading overlay fades in when a page starts and fades out when it finishes.
                _loading_layout.animate().setDuration(300).alpha(1F)
            }

            override fun onPageFinished(webView: MrWebView?, url: String?) {
                _loading_layout.animate().setDuration(300).alpha(0F)
            }

            override fun onReceivedTitle(webView: MrWebView?, title: String?) {
                _title.text = title
            }
        }
        _title.text = mAppName

        _back.setOnClickListener { goBack() }
        _close.setOnClickListener { finish() }

        // INNER/OUTER apps get no title bar and no top padding. Other groups pad the body by the
        // status-bar height, because the status bar is transparent.
        when (mGroup) {
            MrWebView.Group.INNER, MrWebView.Group.OUTER -> {
                _bar.layoutParams.height = 0
                _bar_shadow.visibility = View.GONE
                _body.setPadding(0, 0, 0, 0)
            }
            else -> {
                _body.setPadding(0, AppConfig.statusBarHeight, 0, 0)

            }
        }

        // The decor's content view is wrapped in a new FrameLayout, so the whole screen can slide
        // by changing mRootView.y. The content fills the wrapper (-1, -1), and the wrapper takes
        // the content's old layout params.
        mRootView = FrameLayout(this)

        val decorView = window.decorView as ViewGroup
        val contentView = decorView.getChildAt(0)
        val layoutParams = contentView.layoutParams
        val mRootViewLayoutParams = ViewGroup.LayoutParams(-1, -1)
        decorView.removeView(contentView)
        mRootView?.addView(contentView, mRootViewLayoutParams)
        decorView.addView(mRootView, layoutParams)

        // When a navigation bar is shown, the body's bottom margin is set to its height, so the
        // content stays above it.
        AndroidBottomSoftBar.isNavigationBarExist(this, AndroidBottomSoftBar.OnNavigationStateListener { show, height ->
            if (show) {
                (_body?.layoutParams as FrameLayout.LayoutParams)
                        .bottomMargin = height
            }
            com.dratavia.basiclib.utils.LogUtil.d("shit", "shit show$show")

        })

        // Fullscreen video swaps the web view for the supplied view and forces landscape; leaving
        // fullscreen reverses this and forces portrait.
        _web.mVideoScreenChangeListener = object : BaseWebView.OnVideoScreenChangeListener {
            override fun onScreenChange(fullScreen: Boolean, view: View?) {
                isFullScreen = fullScreen
                if (fullScreen) {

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
            // Uses the system chooser limited to images. The result comes back through
            // `onActivityResult` with FILECHOOSER_RESULTCODE.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                mUploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "image/*"
                startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE)
            }

            override fun onShowFileChooser(
                    webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // Returning true tells the WebView that this callback will be answered later,
                // either in `onActivityResult` or in the denial branch of `insertImage`.
                mUploadCallbackAboveL = filePathCallback

                insertImage()

                return true
            }
        }

    }

    /**
     * Both file-chooser paths share request code 120. When the permission is denied, both pending
     * callbacks receive null and are cleared.
     */
    @SuppressLint("CheckResult")
    private fun insertImage() {
        permissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // Allows up to 9 photos, with no camera entry. The picker returns
                            // paths under "SELECTED_PHOTOS", which `onActivityResult` reads.
                            PhotoPicker.builder()
                                    .setPhotoCount(9)
                                    .setShowCamera(false)
                                    .setShowGif(true)
                                    .setPreviewEnabled(true)
                                    .start(this@MiniAppActivity, FILECHOOSER_RESULTCODE)
                        } else {
                            ToastManager.getInstance(this@MiniAppActivity).showToast("相机权限未开启,请到“权限管理”打开", 3)
                            mUploadCallbackAboveL?.onReceiveValue(null)
                            mUploadMessage?.onReceiveValue(null)
                            mUploadCallbackAboveL = null
                            mUploadMessage = null
                        }
                    }
                })
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun initEnterAnim() {
        clearRootViewAnim()
        val duration = intent.getIntExtra("EXTRA_ANIM_DURATION", 500)
        intent.removeExtra("EXTRA_ANIM_DURATION")
        if (duration > 0) {
            mRootView?.y = resources.displayMetrics.heightPixels.toFloat()
            mRootView?.x = 0f
            // Posted, so the animator is created after the view has been laid out with its
            // off-screen y.
            mRootView?.post {
                mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "Y", mRootView!!.y, 0f)
                mRootViewAnimator?.setDuration(duration.toLong())
                mRootViewAnimator?.start()
            }

        } else {
            mRootView?.y = 0f
            mRootView?.x = 0f
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * Listeners are removed before cancelling, because `cancel()` also fires `onAnimationEnd`.
     * Otherwise a cancelled close slide would still pop the activity and move the task back.
     */
    private fun clearRootViewAnim() {
        mRootViewAnimator?.removeAllListeners()
        mRootViewAnimator?.cancel()
    }

    /**
     * Back order: leave fullscreen video first. LIGHT apps then walk the WebView history and, at
     * its start, fall through to the activity's back handling. Other groups pass Back to the web
     * view itself.
     */
    private fun goBack() {
        if (isFullScreen) {
            _video_container.removeAllViews()
            _video_container.visibility = View.GONE
            _web.visibility = View.VISIBLE

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            // The page is reloaded after the custom video view is dropped.
            _web.reload()
            return
        }

        when (mGroup) {

            MrWebView.Group.LIGHT -> {
                if (_web.canGoBack()) {
                    _web.goBack()
                } else {
                    super.onBackPressed()
                }
            }

            else -> {
                _web.onBackPressed()
            }
        }
    }

    /**
     * Bypasses the overridden `finish`, so the activity really finishes with no slide.
     */
    fun exit() {
        super.finish()
    }

    /**
     * The pending chooser callbacks; each is answered once and then nulled.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * Created as a field at construction time, because RxPermissions needs it before the activity
     * starts.
     */
    val permissions = RxPermissions(this)
    val FILECHOOSER_RESULTCODE = 120


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback the method returns here, so neither _web nor super sees
            // this result.
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return
            }

            // A null intent, as from a cancelled pick, still answers both callbacks with null. The
            // WebView needs a reply before it accepts another chooser request.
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

            val dataList = data.getStringArrayListExtra("SELECTED_PHOTOS")

            // The array callback always goes through compression. The single-Uri callback takes
            // data.data from the system chooser, or compressed files when the picker list is
            // present.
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
            // Any other request code drops both pending callbacks without answering them.
            mUploadCallbackAboveL = null
            mUploadMessage = null
        }

        _web?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Compresses each selected file on its own. Results go into `uris` by index, so the order
     * matches the selection whatever order they finish in. For example, with 3 files finishing as
     * 2, 0, 1, count goes 1, 2, 3, and at 3 the array [u0, u1, u2] is delivered.
     */
    private fun uploadImage(dataList: java.util.ArrayList<String>?) {

        if (dataList != null) {

            var count = 0
            val uris = Array(dataList.size) { index -> Uri.parse("") }
            for (i in 0 until dataList.size) {
                Luban.with(this)
                        .load(File(dataList[i]))
                        .setCompressListener(object : OnCompressListener {
                            override fun onSuccess(file: File) {
                                //压缩成功后调用，返回压缩后的图片文件
                                mUploadMessage?.onReceiveValue(CommonBusinessUtils.getImageContentUri(this@MiniAppActivity, file))
                                uris[i] = Uri.fromFile(file)
                                count++
                                if (count == dataList.size) {
                                    mUploadCallbackAboveL?.onReceiveValue(uris)
                                    mUploadCallbackAboveL = null
                                    mUploadMessage = null
                                }
                            }

                            // A failed compression never increments count.
                            override fun onError(e: Throwable?) {
                                LogUtil.e("Luban", "compress error :" + e)
                                // An error answers the array callback with null and clears it.
                                // Later successes then deliver nothing, since the callback is
                                // null. The single-Uri callback gets null only if no file has
                                // succeeded yet.
                                mUploadCallbackAboveL?.onReceiveValue(null)
                                mUploadCallbackAboveL = null
                                if (count == 0) {
                                    mUploadMessage?.onReceiveValue(null)
                                }
                                mUploadMessage = null
                            }

                            override fun onStart() {
                            }
                        }).launch()
            }
        }
    }

    /**
     * Collapses the title bar at once. The posted block then clears the body's top padding, paints
     * the body white and hides the shadow.
     */
    fun hideTitleBar() {

        _bar.layoutParams.height = 0

        _body.postDelayed({
            _body.setBackgroundColor(Color.WHITE)
            _body.setPadding(0, 0, 0, 0)
            _body.postInvalidate()
            _bar_shadow.visibility = View.GONE
        }, 1)
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun finish() {
        if (!this.isFinishing) {
            clearRootViewAnim()
            // Makes the next `onNewIntent` replay the enter slide.
            mManualClose = true
            mRootViewAnimator = ObjectAnimator.ofFloat(mRootView!!, "Y", mRootView!!.y, resources.displayMetrics.heightPixels.toFloat())
            mRootViewAnimator?.setDuration(500)
            mRootViewAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    MrActivityManager.pop(this@MiniAppActivity)
                    moveTaskToBack(true)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            mRootViewAnimator?.start()


        }
    }

}
