/*
 * Shows a web page in an in-app web view, reached through the "/gt/link/inner" route or the show
 * helper. show puts a JSON params object and a callback id into extras. onCreate parses them, sets
 * the title, and loads the "url" field only if RegexUtils.isURL accepts it. Any failure in parsing
 * or validation reports errParamsInvalid with the callback id and finishes. Back navigation walks
 * the page history before closing, and onDestroy clears and destroys the web view.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.utils.AndroidBug5497Workaround
import com.sollenia.base.activity.BaseActivity
import com.sollenia.base.manager.CallbackManager
import com.sollenia.base.manager.WebViewManager
import com.sollenia.base.util.GsonUtil
import com.sollenia.base.view.MrWebView
import kotlinx.android.synthetic.main.activity_link.*

@Route(path = "/gt/link/inner")
class InnerLinkActivity : BaseActivity() {

    // Stays -1 when the extra is absent, and that value is still what gets passed to
    // CallbackManager on errors.
    private var mCallbackId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        translucentStatusBar()
        lightStatusBar()
        setContentView(R.layout.activity_link)

        // With close hidden, the user leaves through _back or the system back key.
        _close.visibility = View.INVISIBLE

        try {
            mCallbackId = intent.getIntExtra(EXTRA_CALLBACK_ID, -1)
            // A missing extra becomes an empty object, so jsonParams["url"] is null and asString
            // throws, which ends in the catch block.
            val params = intent.getStringExtra(EXTRA_PARAMS) ?: "{}"
            val jsonParams = Gson().fromJson(params, JsonObject::class.java)
            // Called after parsing, so malformed JSON throws first and the web view is never
            // registered or given callbacks.
            initView()
            _title.text = GsonUtil.getString(jsonParams["title"])
            /**loading */
            val uri = jsonParams["url"].asString
            if (!RegexUtils.isURL(uri)) {
                throw Exception("无效的URL")
            } else {
                _web.loadUrl(uri)
            }
        } catch (e: Exception) {
            CallbackManager.errParamsInvalid(mCallbackId, e.message ?: "")
            finish()
        }
        // Runs even after the catch block has called finish.
        AndroidBug5497Workaround.assistActivity(this)
    }

    private fun initView() {
        WebViewManager.add(_web)
        _web.register(this, "link", MrWebView.Group.LINK)

        // Steps back through page history and closes only when there is none. onBackPressed
        // follows the same rule.
        _back.setOnClickListener {
            if (_web.canGoBack()) {
                _web.goBack()
            } else {
                finish()
            }
        }

        _close.setOnClickListener {
            finish()
        }

        /** config web callback */
        _web.callback = object : MrWebView.Callback {
            override fun onReceivedTitle(webView: MrWebView?, title: String?) {
                _title.text = title
            }

            override fun onPageFinished(webView: MrWebView?, url: String?) {
                super.onPageFinished(webView, url)
                // The loading overlay fades to alpha 0 over 500 ms after a 1 s delay. It stays in
                // the layout rather than being hidden.
                _loading_layout.animate().setStartDelay(1000).setDuration(500).alpha(0f)
            }
        }
    }

    override fun onDestroy() {
        // History is cleared and the web view destroyed before super.onDestroy runs.
        _web.clearHistory()
        _web.destroy()
        super.onDestroy()

    }

    override fun onBackPressed() {
        if (_web.canGoBack()) {
            _web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private val TAG = InnerLinkActivity::class.java.simpleName
        private const val EXTRA_PARAMS = "EXTRA_PARAMS"
        private const val EXTRA_CALLBACK_ID = "EXTRA_CALLBACK_ID"

        /**
         * A null params object reports an error for the callback id and starts nothing. Otherwise
         * the object's JSON text and the id become extras.
         */
        fun show(context: Context, params: JsonObject?, callbackId: Int) {
            if (params == null) {
                CallbackManager.errParamsInvalid(callbackId, "参数不能为空")
                return
            }
            val intent = Intent(context, InnerLinkActivity::class.java)
            intent.putExtra(EXTRA_PARAMS, params.toString())
            intent.putExtra(EXTRA_CALLBACK_ID, callbackId)
            context.startActivity(intent)
        }
    }
}
