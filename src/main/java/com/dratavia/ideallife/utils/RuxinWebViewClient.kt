/*
 * Routes a WebView's navigation and announces finished page loads to the rest of the app. Each
 * navigation first stamps a cookie for the target url and clears the view's isH5Control flag. It
 * is then sent to the native bridge, absorbed as a phone link, or handed to ArouterEngine. The two
 * shouldOverrideUrlLoading overloads run the same steps, so a change to one must be copied to the
 * other.
 */
package com.dratavia.ideallife.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.annotation.RequiresApi
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.ideallife.activity.LinkActivity
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.utils.ArouterEngine
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.sollenia.base.view.MrWebView
import java.io.UnsupportedEncodingException

/**
 * Subclasses must supply the remaining abstract members; webview is cast to MrWebView on every
 * routed navigation, so it must also be an MrWebView.
 */
abstract class RuxinWebViewClient(
        var webview: BaseWebView,
        var context: Context
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        // Runs before any branch, so even bridge calls and tel: links get the cookie and reset
        // flag.
        webview.setCookie(url);
        webview.isH5Control = false
        try {
            // Returning true tells the WebView the url was handled, so the bridge scheme is never
            // loaded as a page.
            if (url.startsWith("ruxin://invokeNative")) {
                webview.executeHandler(url);
                return true;
            }
            if (url.startsWith("tel:")) {
                return callPhone(context, url)
            }

            // The result of openWebPageWithFound becomes the WebView's answer: true keeps the page
            // from loading the url itself.
            return ArouterEngine.ArouterEngineHolder.INSTANCE.openWebPageWithFound(context, Uri.parse(url), (webview as MrWebView), {
                (view as? BaseWebView)?.let {
                    // Views in the LIGHT or LINK group do nothing here; any other group opens the
                    // url in a new LinkActivity.
                    when (it.mGroup) {
                        MrWebView.Group.LIGHT, MrWebView.Group.LINK -> {
                        }
                        else -> {
                            LinkActivity.show(context, jsonObject("url" to url), -1)
                        }
                    }
                }
            }, {
            }, "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return false
        }
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Without a url there is nothing to report, so no event is posted.
        if (url == null) {
            return
        }
        // Listeners on RxBusHelper pick this type up, with the finished url under the "url" key.
        RxBusHelper.post(BaseEvent.withType("commonweb_load_finished").apply {
            params = hashMapOf<String, Any>().apply {
                put("url", url)
            }
        })
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    @RequiresApi(api = 24)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Carries the same steps as the string overload above, with the url taken from the
        // request.
        val url: String = request!!.url.toString()
        webview.setCookie(url)
        webview.isH5Control = false
        try {
            if (url.startsWith("ruxin://invokeNative")) {
                webview.executeHandler(url);
                return true;
            }
            if (url.startsWith("tel:")) {
                return callPhone(context, url)
            }
            return ArouterEngine.ArouterEngineHolder.INSTANCE.openWebPageWithFound(context, Uri.parse(url), (webview as MrWebView), {
                (view as? BaseWebView)?.let {
                    when (it.mGroup) {
                        MrWebView.Group.LIGHT, MrWebView.Group.LINK -> {
                        }
                        else -> {
                            LinkActivity.show(context, jsonObject("url" to url), -1)
                        }
                    }
                }
            }, {
            }, "")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return false
        }
    }

    // tel: links are consumed without further action
    private fun callPhone(context: Context, tel: String): Boolean {
        return true
    }

}
