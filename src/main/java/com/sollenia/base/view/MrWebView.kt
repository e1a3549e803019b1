/*
 * Configures a WebView for page scripts and bridges page JavaScript and native code through an
 * object exposed as window.jsbridge. The page calls send with JSON. Actions prefixed "jssdk." go
 * to the subclass's handleJssdkAction, which answers at once with a normal or error result, or
 * with a promise placeholder whose outcome is pushed later by sendResolveResult, sendRejectResult
 * or sendProgress through sendJssdk. In the other direction, requestExec sends exec messages only
 * for actions the page registered, and keeps callbacks by session id until the page resolves or
 * rejects them. Every evaluateJavascript call is posted to the main looper, because bridge methods
 * run on a background thread.
 */
package com.sollenia.base.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.set
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.util.FileUtil
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.util.LogUtil

/**
 * Subclasses must supply environment and swtichActivity, and may override appId, hookLocalStorage,
 * handleJssdkAction and onJSInterfaceInit.
 */
abstract class MrWebView : WebView {

    companion object {
        val TAG: String = MrWebView::class.java.simpleName
    }

    lateinit var mContext: Context

    var mGroup: Group = Group.NONE

    enum class Group {
        NONE, MAIN, MAIN_MODAL, INNER, OUTER, LIGHT, LINK
    }

    // callbacks
    var callback: Callback? = null

    /**
     * All methods have empty default bodies, so implementers override only what they need; this
     * class itself calls only onJSInterfaceInit.
     */
    interface Callback {
        fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {}
        fun onPageFinished(webView: MrWebView?, url: String?) {}
        fun onJSInterfaceInit(webView: MrWebView?) {}
        fun onReceivedTitle(webView: MrWebView?, title: String?) {}
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    // session
    val mActionSessionIdMap = linkedMapOf<String, Int>()
    /**
     * Counter for session ids of native-initiated exec messages; it is separate from the ids the
     * page sends.
     */
    private var mSessionId = 0
    private val mrHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Action names the page registered with jssdk_register.; requestExec drops any action not in
     * this set.
     */
    private val mRegisterSet = hashSetOf<String>()
    /**
     * Pending requestExec callbacks keyed by session id; each is removed once the page resolves or
     * rejects it.
     */
    private val mExecCallbacks = SparseArray<CallbackManager.Callback>()

    /**
     * Returns the current value, then increments it. Near the limit, MAX_VALUE-1 is returned and
     * the counter becomes MAX_VALUE; the next call resets it and returns 0, so the increment never
     * overflows.
     */
    private fun getMSessionId(): Int {
        if (mSessionId < 0 || mSessionId >= Int.MAX_VALUE) {
            mSessionId = 0
        }

        return mSessionId++
    }

    // initialize
    private fun init(context: Context) {
        // Stored first, because JSInterface.init reads it to load the script asset.
        mContext = context

        settings.pluginState = WebSettings.PluginState.ON
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = true
        // scroll bars
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // webview settings
        settings.apply {
            domStorageEnabled = true
            // JavaScript must be enabled for the jsbridge calls and the injected script to work.
            javaScriptEnabled = true
            blockNetworkImage = false
            builtInZoomControls = false
            displayZoomControls = false
            useWideViewPort = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
        }

        // mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // file access disabled on API 16
        if (Build.VERSION.SDK_INT.equals(Build.VERSION_CODES.JELLY_BEAN)) {
            settings.apply {
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
        }

        settings.apply {
            // zoom control
            setSupportZoom(false)//禁止放大缩小
            displayZoomControls = false
            // caches
            setAppCacheEnabled(false)
            setAppCachePath(System.getProperty("java.io.tmpdir"))
        }

        // debug mode
        WebView.setWebContentsDebuggingEnabled(false)
    }

    inner class JSInterface {
        @JavascriptInterface
        fun init(): Boolean = init("")

        @JavascriptInterface
        fun init(params: String): Boolean {
            Log.i(TAG, String.format("init: %s", params))
            val jssdkFile = FileUtil.loadFromAssetsAsString(mContext, "jssdk/jssdk.js")
            if (jssdkFile != null) {
                var script = jssdkFile
                script += "\nwindow.__jssdk = new Jssdk({ hookLocalStorage: ${hookLocalStorage()} })"
                script += "\nwindow.\$jssdk = window.__jssdk.exec.bind(window.__jssdk)"
                script += "\nwindow.\$register = window.__jssdk.register.bind(window.__jssdk)"
                script += "\nwindow.\$unregister = window.__jssdk.unregister.bind(window.__jssdk)"
                script += "\nwindow.\$resolve = window.__jssdk.resolve.bind(window.__jssdk)"
                script += "\nwindow.\$reject = window.__jssdk.reject.bind(window.__jssdk)"
                script += "\nwindow.jsbridge.onInited && window.jsbridge.onInited(true)"
                script += "\nwindow.jsbridge.environment = \"${environment}\""
                mrHandler.post {
                    evaluateJavascript(script) {
                        onJSInterfaceInit()
                    }
                }
                return true
            }

            return false
        }

        @JavascriptInterface
        fun appId(): String {
            return this@MrWebView.appId
        }

        @JavascriptInterface
        fun send(params: String): String {
            LogUtil.i(TAG, params)

            val action: String
            val json: JsonObject

            try {
                json = Gson().fromJson<JsonObject>(params)

                action = GsonUtil.getString(json["action"])
                if (action.isEmpty()) {
                    return makeErrorResult(-1, "ERR_MISS_ACTION")
                }
            } catch (e: Exception) {
                return this@MrWebView.makeErrorResult(-1, "ERR_INVALID_JSON")
            }

            try {
                if (action.startsWith("jssdk.")) {

                    // check session id
                    if (json.has("sessionId")) {
                        // Falls back to -1 when the field is not an int; the negative value is
                        // echoed back as the error's session id.
                        val sessionId = GsonUtil.getInt(json["sessionId"], -1)
                        if (sessionId < 0) {
                            return makeErrorResult(sessionId, "ERR_INVALID_SESSION_ID")
                        }
                        return handleJssdkAction(action.substring("jssdk.".length), sessionId, json)
                    } else {
                        return makeErrorResult(-1, "ERR_MISS_SESSION_ID")
                    }

                } else if (action.startsWith("jssdk_register.")) {
                    // Register and unregister change only the set and reply with an empty string.
                    mRegisterSet.add(action.substring("jssdk_register.".length))
                } else if (action.startsWith("jssdk_unregister.")) {
                    mRegisterSet.remove(action.substring("jssdk_unregister.".length))
                } else if (action == "jssdk_exec_resolve") {
                    // Looks up the callback stored by requestExec and removes it afterwards, so
                    // each session completes at most once.
                    val sessionId = GsonUtil.getInt(json["sessionId"])
                    val callback = mExecCallbacks.get(sessionId)
                    callback?.onSuccess(json["params"])
                    mExecCallbacks.remove(sessionId)
                } else if (action == "jssdk_exec_reject") {
                    val sessionId = GsonUtil.getInt(json["sessionId"])
                    val callback = mExecCallbacks.get(sessionId)
                    val params = GsonUtil.getJsonObject(json["params"])
                    // The failure callback fires only when params is an object and a callback
                    // exists; the entry is removed either way.
                    if (params != null && callback != null) {
                        callback.onFailed(GsonUtil.getString(params["code"]), GsonUtil.getString(params["msg"]))
                    }
                    mExecCallbacks.remove(sessionId)
                } else {
                    return makeErrorResult(-1, "ERR_INVALID_ACTION")
                }

                // An empty string means the action was handled and nothing needs to go back to the
                // page.
                return ""
            } catch (e: Exception) {
            }

            // Any exception thrown while handling an action ends here and is reported as
            // ERR_UNKNOWN.
            return try {
                makeErrorResult(-1, "ERR_UNKNOWN")
            } catch (e: Exception) {
                makeErrorResult(-1, "ERR_INVALID_JSON")
            }
        }
    }

    /**
     * 为此 WebView 开放 JS 訪問接口
     */
    protected fun initJSInterface() {
        // Must run before the page calls jsbridge.init, or the bridge object does not exist on
        // window.
        addJavascriptInterface(JSInterface(), "jsbridge")
    }

    protected open fun onJSInterfaceInit() {
        callback?.onJSInterfaceInit(this)
    }

    /**
     * 是否 hook localStorage
     */
    protected open fun hookLocalStorage(): Boolean = true

    /**
     * 回传普通结果
     */
    protected fun makeNormalResult(sessionId: Int, data: Any?): String {
        // For session 3 with data "x" this gives
        // {"sessionId":3,"type":"normal","code":"SUCCESS","data":"x"}; a null data omits the key.
        val result = jsonObject("sessionId" to sessionId, "type" to "normal", "code" to "SUCCESS")
        data?.let { result["data"] = it }
        return result.toString()
    }

    /**
     * 回传错误结果
     */
    protected fun makeErrorResult(sessionId: Int, code: String): String =
            jsonObject("sessionId" to sessionId, "type" to "normal", "code" to code).toString()

    /**
     * 回传一个 pormise
     */
    protected fun makePromiseResult(sessionId: Int, runnable: () -> Unit): String {
        // The placeholder returns at once, while the runnable runs later on the main thread and is
        // expected to send a promise_result for the same session. An exception it throws becomes
        // an ERR_SYSTEM rejection.
        mrHandler.post {
            try {
                runnable()
            } catch (e: Exception) {
                sendRejectResult(sessionId, "ERR_SYSTEM")
            }
        }
        return jsonObject("sessionId" to sessionId, "type" to "promise").toString()
    }

    fun executeSessionCallback(action: String, data: Any? = null) {
        // Resolves the session stored for the action; an unknown action resolves session -1.
        if (mActionSessionIdMap.contains(action)) {
            mActionSessionIdMap[action]?.let { sendResolveResult(it, data) }
        } else {
            sendResolveResult(-1)
        }
    }

    fun sendResolveResult(sessionId: Int, data: Any? = null) {
        // Promise outcomes are pushed into the page through sendJssdk, not returned from send.
        val result = jsonObject("sessionId" to sessionId, "type" to "promise_result", "code" to "SUCCESS")
        data?.let { result["data"] = it }
        sendJssdk(result.toString())
    }

    fun sendRejectResult(sessionId: Int, code: String, message: String = "") {
        val result = jsonObject("sessionId" to sessionId, "type" to "promise_result", "code" to code, "message" to message).toString()
        sendJssdk(result)
    }

    fun sendProgress(sessionId: Int, progress: Int, code: String, message: String = "") {
        // Intermediate updates carry the same session id as the promise they belong to.
        val result = jsonObject("sessionId" to sessionId, "type" to "progress", "code" to code, "progress" to progress, "message" to message).toString()
        sendJssdk(result)
    }

    /**
     * 处理 jssdk
     */
    open fun handleJssdkAction(action: String, sessionId: Int, body: JsonObject): String =
            makeErrorResult(sessionId, "ERR_INVALID_ACTION")

    /**
     * Returned to the page by jsbridge.appId.
     */
    protected open val appId: String get() = ""

    protected abstract val environment: String

    protected fun sendJssdk(message: String) {
        // escape for a single-quoted JS string literal
        val msg = message.replace("\\", "\\\\").replace("'", "\\'")
        mrHandler.post {
            this@MrWebView.evaluateJavascript("window.__jssdk._onReceive('$msg')") {}
        }
    }

    fun requestExec(action: String, from: JsonObject, params: Any? = null, callback: CallbackManager.Callback? = null) {
        // Returns without calling the callback when the page has not registered the action.
        if (!mRegisterSet.contains(action)) {
            return
        }

        val sessionId = getMSessionId()
        // The callback is stored before the message is sent, so a fast reply from the page finds
        // it.
        callback?.let {
            mExecCallbacks.put(sessionId, callback)
        }

        val result = jsonObject("sessionId" to sessionId, "type" to "exec", "action" to action, "from" to from)
        params?.let {
            result["data"] = it
        }
        sendJssdk(result.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    abstract fun swtichActivity(activity: AppCompatActivity)
}
