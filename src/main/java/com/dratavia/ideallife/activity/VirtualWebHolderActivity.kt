/*
 * Shows a shared web view, taken from WebViewManager.getMain(), inside an activity whose whole
 * content slides in and out as one block. initView wraps the decor's content in mRootView;
 * initData animates mRootView in and attaches the web view; finish animates it out before
 * doRealFinish closes the activity exactly once. Page file requests go from the web view's upload
 * listener through insertImage and PhotoPicker to onActivityResult, then through uploadImage's
 * compression back to the stored upload callbacks. Bus events close the page, or mark a push so
 * that the next resume reloads the recorded URL.
 */
package com.dratavia.ideallife.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.utils.AndroidBug5497Workaround
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.AndroidBottomSoftBar
import com.sollenia.base.util.LogUtil

import java.io.File

import me.iwf.photopicker.PhotoPicker

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

@Route(path = "/gt/virtual")
class VirtualWebHolderActivity: BaseDrataviaActivity() {
    override fun getLayoutId(): Int {
        return R.layout.common_activity_virtual_web_holder
    }

    /**
     * One animator slot serves both the enter and exit animations; clearRootViewAnim empties it of
     * listeners and cancels it before it is replaced.
     */
    private var mRootViewAnimator: ObjectAnimator? = null
    /**
     * When true, the page enters from the bottom and finish closes at once instead of sliding out
     * to the right.
     */
    private var isAppletAuth = false
    /**
     * Set once doRealFinish has run; it blocks a second close and any later push handling.
     */
    private var isDidFinish = false
    /**
     * URL the web view showed when a push event arrived; onResume reloads it.
     */
    private var mOriginalUrl: String? = null
    private var isFirstResume: Boolean = true
    private var isFromPush: Boolean = false

    var _web:BaseWebView ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Zero transitions before super.onCreate suppress the system window animation, since
        // mRootView's own animation replaces it.
        overridePendingTransition(0,0)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        super.onCreate(savedInstanceState)
        AndroidBug5497Workaround.assistActivity(this)
    }

    override fun onResume() {

        // The flag is cleared before the check below, so even the first resume passes the check
        // and only isFromPush decides whether to reload; isFromPush stays true until a /findex
        // load-finished event clears it.
        super.onResume()
        if (isFirstResume){
            isFirstResume = false
        }
        if (!isFirstResume && isFromPush){
            initWebData(mOriginalUrl)
        }
    }

    private var mRootView: FrameLayout? = null
    override fun initView() {
        // The decor's first child is moved into a new FrameLayout, which takes its place with the
        // child's old layout params, so moving mRootView's x or y moves the whole page; the child
        // is removed before being re-added because a view can have only one parent.
        mRootView = FrameLayout(this)
        val decorView = window.decorView as ViewGroup
        val contentView = decorView.getChildAt(0)
        val contentViewParams = contentView.layoutParams
        val newParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        decorView.removeView(contentView)
        mRootView?.addView(contentView, newParams)
        decorView.addView(mRootView, contentViewParams)


        AndroidBottomSoftBar.isNavigationBarExist(this, object : AndroidBottomSoftBar.OnNavigationStateListener {
            override fun onNavigationState(isShowing: Boolean, value: Int) {
                if(isShowing){
                    val view = getRealContenView()
                    val lp = view?.layoutParams as FrameLayout.LayoutParams?
                }
                LogUtil.d("shit", "shit show$isShowing")
            }
        })
    }

    override fun initData() {
        // A missing delegate or extra counts as false.
        val isAppletAuth = intentDelegate?.getBooleanExtra("isAppletAuth", false) ?: false
        this.isAppletAuth = isAppletAuth
        if (isAppletAuth) {
            initEnterAnim()
        } else {
            initEnterSlideAnim()
        }
        // Called without a URL, so the web view is attached and wired but nothing new is loaded.
        initWebData()
    }
    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread.
     */
    var mHandler = Handler()
    /**
     * Web数据相关操作
     * */
    private fun initWebData(url: String? = null){
        // The web view is a shared instance; when none exists, nothing below runs and the back and
        // result calls that go through _web do nothing.
        _web = WebViewManager.getMain() as BaseWebView?
        if(_web != null){
            _web?.let {
                // After 100 ms the web view is detached from any previous parent and added at full
                // size under R.id._root; the listeners and loadUrl below are set up at once,
                // before this attach runs.
                mHandler.postDelayed(object :Runnable {
                    override fun run() {
                        if (it.parent != null){
                            val parent : ViewGroup = it.parent as android.view.ViewGroup
                            parent.removeView(it)
                        }

                        findViewById<FrameLayout>(R.id._root).addView(it)
                        it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)

                    }
                }, 100)

                // Entering fullscreen video hides the web view, shows the given view in
                // _video_container and forces landscape; leaving empties the container, shows the
                // web view again and forces portrait.
                it.mVideoScreenChangeListener = object :BaseWebView.OnVideoScreenChangeListener{
                    override fun onScreenChange(isFillScreen: Boolean, view: View?) {
                        if (isFillScreen) {
                            it.visibility = View.GONE
                            findViewById<FrameLayout>(R.id._video_container).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id._video_container).addView(view)
                            this@VirtualWebHolderActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }else{
                            findViewById<FrameLayout>(R.id._video_container).removeAllViews()
                            findViewById<FrameLayout>(R.id._video_container).visibility = View.GONE
                            it.visibility = View.VISIBLE
                            this@VirtualWebHolderActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }


                }
                it.mOnWebFileUploadListener = object : BaseWebView.OnWebFileUploadListener {
                    // Single-Uri path: the callback is stored and a generic content chooser
                    // restricted to images is started from the web view's mActivity with
                    // FILECHOOSER_RESULTCODE.
                    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                        setMUploadMessage(uploadMsg)
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        it.mActivity?.startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE)
                    }

                    // Array path: the callback is stored and photos are picked through
                    // insertImage; returning true tells WebView that the callback will be answered
                    // later.
                    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                        //Android 5.0+
                        setMUploadCallbackAboveL(filePathCallback)
                        //接口申请上传
                        insertImage()
                        return true
                    }
                }
                it.swtichActivity(this@VirtualWebHolderActivity)
                // Only a non-empty URL is loaded, so initData merely attaches the view, while a
                // resume after a push reloads mOriginalUrl.
                if(!url.isNullOrEmpty()){
                    it.loadUrl(url)
                }

            }
        }

    }





    override fun onBackPressed() {
        // Back goes only to the web view; super is not called, so back never closes the activity
        // directly here.
        _web?.onBackPressed()

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The web view sees every result first, whatever the request code.
        _web?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer, and this return also skips
            // super.onActivityResult.
            if ( null == getMUploadMessage() && null == getMUploadCallbackAboveL() ) {
                return
            }
            // A null intent means the pick was cancelled, so each pending callback gets null and
            // is dropped.
            if (data == null) {
                if ( null != getMUploadCallbackAboveL() ) {
                    getMUploadCallbackAboveL()?.onReceiveValue(null)
                    mUploadCallbackAboveL =null
                }
                if ( null != getMUploadMessage() ) {
                    getMUploadMessage()?.onReceiveValue(null)
                    mUploadMessage = null
                }
            } else {
                // PhotoPicker results carry a path list; a content-chooser result has none, so the
                // single-Uri callback then gets data.data directly.
                val dataList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                if ( null != getMUploadCallbackAboveL() ) {
                    uploadImage(dataList)
                } else if ( null != getMUploadMessage() ) {
                    if (dataList == null) {
                        getMUploadMessage()?.onReceiveValue(data.data)
                        mUploadMessage = null
                    } else {
                        uploadImage(dataList)
                    }
                }
            }
        } else {
            // Results for any other request code drop the pending callbacks without calling
            // onReceiveValue on them.
            if ( null != getMUploadCallbackAboveL() ) {
                mUploadCallbackAboveL =null
            }
            if ( null != getMUploadMessage() ) {
                mUploadMessage = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * 压缩图片后，上传到H5
     * @param dataList
     */
    private fun uploadImage(dataList: ArrayList<String>?) {
        if (dataList != null) {
            // One slot per picked path; each compression job writes only its own index i, so the
            // order in which jobs finish does not matter.
            val oneUris = arrayOfNulls<Uri>(dataList.size)
            for (i in oneUris.indices) {
                oneUris[i] = Uri.parse("")
            }
            var count = 0
            val allUris = oneUris
            // Each path gets its own asynchronous Luban job, and the callbacks below share count.
            for (i in dataList.indices) {
                Luban.with(this)
                        .load(File(dataList[i]))                     //传人要压缩的图片
                        .setCompressListener(object : OnCompressListener { //设置回调
                            override fun onStart() {
                                // 压缩开始前调用
                            }

                            override fun onSuccess(file: File) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                getMUploadMessage()?.let {
                                    // The single-Uri callback gets a content Uri for each file
                                    // that compresses successfully, as each one finishes.
                                    it.onReceiveValue(CommonBusinessUtils.getImageContentUri(this@VirtualWebHolderActivity, file))
                                }
                                allUris[i] = Uri.fromFile(file)
                                // The array callback fires only when count reaches the list size.
                                // onError increments count as well.
                                count++
                                if (count == dataList.size) {
                                    getMUploadCallbackAboveL()?.onReceiveValue(allUris)
                                    mUploadCallbackAboveL = null
                                    mUploadMessage = null
                                }
                            }

                            // A failed file still advances count, so the array callback fires
                            // anyway. For example, with three photos where one fails, the third
                            // callback to arrive sees count reach 3 and sends the array with two
                            // file Uris and the failed slot still at its prefilled value.
                            override fun onError(e: Throwable?) {
                                LogUtil.e("Luban", "compress error :" + e)
                                count++
                                if (count == dataList.size) {
                                    getMUploadCallbackAboveL()?.onReceiveValue(allUris)
                                    mUploadCallbackAboveL = null
                                    mUploadMessage = null
                                }
                            }
                        }).launch()    //启动压缩
            }
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        val type = baseEvent.type
        val params = baseEvent.params
        // "commonchoose_project" always closes the page; push and load-finished events work
        // together to decide whether a page load closes it.
        when (type) {
            "commonopen_native_mini_app" -> {
            }
            "commonchoose_project" -> {
                //关闭页面
                doRealFinish()
            }
            "commonjpush_receive" -> {
                //虚拟web通道收到推送
                if (!isDidFinish) {
                    // The URL current at push time is kept for onResume to reload, and isFromPush
                    // lets the next /findex load stay open.
                    isFromPush = true
                    mOriginalUrl = _web?.url
                    LogUtil.d("TEST" ,"Virtual Web received push URL:$mOriginalUrl")
                }
            }
            "commonweb_load_finished" -> {
                val currentUrl = params["url"] as String
                // Loading /findex after a push only clears the flag; loading it otherwise, or
                // loading /fmine at any time, closes the page. For example, push, then /findex
                // keeps it open, and a later /findex closes it.
                if (currentUrl.contains("/findex")) {
                    if (isFromPush) {
                        isFromPush = false
                    } else {
                        doRealFinish()
                    }
                } else if (currentUrl.contains("/fmine")) {
                    doRealFinish()
                }
            }
        }
    }

    private fun initEnterSlideAnim() {
        clearRootViewAnim()
        // The extra is removed after reading, so any later read in this activity gets the 500 ms
        // default.
        val duration = intent.getIntExtra("EXTRA_ANIM_DURATION", 500)
        intent.removeExtra("EXTRA_ANIM_DURATION")
        if (duration > 0) {
            // mRootView starts one screen width to the right; post waits for layout before
            // animating X back to 0, while a zero or negative duration places it at 0 at once.
            mRootView?.x = resources.displayMetrics.widthPixels.toFloat()
            mRootView?.y = 0f
            mRootView?.post {
                mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "X", mRootView!!.x, 0f)
                mRootViewAnimator?.duration = duration.toLong()
                mRootViewAnimator?.start()
            }
        }else{

            mRootView?.y = 0f
            mRootView?.x = 0f
        }
    }

    private fun initEnterAnim() {
        clearRootViewAnim()
        val duration = intent.getIntExtra("EXTRA_ANIM_DURATION", 500)
        intent.removeExtra("EXTRA_ANIM_DURATION")
        if (duration > 0) {
            // Same scheme as the slide entry, but vertical: it starts one screen height below and
            // animates Y to 0.
            mRootView?.y = resources.displayMetrics.heightPixels.toFloat()
            mRootView?.x = 0f
            mRootView?.post {
                mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "Y", mRootView!!.y, 0f)
                mRootViewAnimator?.duration = duration.toLong()
                mRootViewAnimator?.start()
            }
        }else{
            mRootView?.y = 0f
            mRootView?.x = 0f
        }
    }




    /**
     * Listeners are removed before cancel because cancel also calls onAnimationEnd, which would
     * otherwise run the exit listener's doRealFinish.
     */
    private fun clearRootViewAnim() {
        mRootViewAnimator?.removeAllListeners()
        mRootViewAnimator?.cancel()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun finish() {
        // Once super.finish has run, isFinishing is true and repeated calls stop here.
        if (isFinishing) {
            return
        }
        clearRootViewAnim()
        // The applet path closes at once; the slot still holds the cancelled enter animator, which
        // is restarted below, and doRealFinish's isDidFinish guard keeps its end callback from
        // closing twice.
        if (isAppletAuth) {
            doRealFinish()
        } else {
            // The non-applet exit moves X from its current value to one screen width, and
            // doRealFinish runs when that 500 ms animation ends.
            mRootViewAnimator = ObjectAnimator.ofFloat(mRootView, "X", mRootView!!.x, resources.displayMetrics.widthPixels.toFloat())
        }
        mRootViewAnimator?.duration = 500
        mRootViewAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                doRealFinish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

        // Animators need a Looper thread; runOnUiThread starts it at once on the UI thread and
        // posts it from any other thread.
        runOnUiThread { mRootViewAnimator?.start() }
    }

    /**
     * 真实关闭 Activity
     */
    private fun doRealFinish() {
        // The destroyed event is posted before super.finish, and the flag keeps the event and the
        // close to a single time whether they come from bus events, finish, or the animation end.
        if (!isDidFinish) {
            RxBusHelper.post(BaseEvent.withType("commonweb_holder_destroyed"))
            super.finish()
            isDidFinish = true
        }
    }

    override fun enableTransParent(): Boolean {
        return true
    }


    override fun onPause() {
        // Zero transitions here suppress the system exit animation in the same way as in onCreate.
        overridePendingTransition(0,0)
        super.onPause()
    }




    override fun onDestroy() {
        super.onDestroy()
    }
    @SuppressLint("CheckResult")
    internal fun insertImage() {
        // When granted and mActivity is present, PhotoPicker allows up to nine photos, gifs and
        // preview but no camera, and returns through onActivityResult under
        // FILECHOOSER_RESULTCODE; without mActivity nothing opens and both callbacks stay pending.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted!!) {
                if (_web?.mActivity != null) {
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(false)
                            .setShowGif(true)
                            .setPreviewEnabled(true)
                            .start(_web?.mActivity,FILECHOOSER_RESULTCODE)
                }
            } else {
                // When permission is denied, both pending callbacks are answered with null and
                // dropped so that no stale callback is kept.
                ToastManager.getInstance(this@VirtualWebHolderActivity).showToast("相机权限未开启,请到“权限管理”打开", 3)
                getMUploadCallbackAboveL()?.onReceiveValue(null)
                getMUploadMessage()?.onReceiveValue(null)
                mUploadCallbackAboveL = null
                mUploadMessage = null
            }
        }
    }
}
