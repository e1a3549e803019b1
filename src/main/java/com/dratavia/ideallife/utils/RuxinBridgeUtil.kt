/*
 * Splits a bridge URL into the handler, data and callback index a web view needs to answer a
 * native call.
 */
package com.dratavia.ideallife.utils

import android.net.Uri
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.jsbridge.BridgeHandler

/**
 * Reads a page's native call, given as a URL:
 * `ruxin://invokeNative?module=<module>&handler=<name>&data=<url-encoded JSON>&callback=<index>`.
 * The answer goes to `manager.GLOBAL_INSTANCE.callbacks[<index>]` on the page.
 */
object RuxinBridgeUtil {

    fun fetchHandler(webView: BaseWebView, overrideUrl: String): BridgeHandler? {
        val uri = Uri.parse(overrideUrl)
        val name = uri.getQueryParameter("handler") ?: return null
        val module = uri.getQueryParameter("module")
        // Tries "<module>_<handler>" first, then "common_<handler>", so
        // module=http&handler=download looks up http_download and falls back to common_download; a
        // missing handler parameter has already returned null.
        return module?.let { webView.messageHandlers["${it}_$name"] } ?: webView.messageHandlers["common_$name"]
    }

    /**
     * A missing data parameter gives an empty string, never null, and getQueryParameter returns
     * the value already decoded.
     */
    fun fetchData(overrideUrl: String): String? = Uri.parse(overrideUrl).getQueryParameter("data") ?: ""

    /**
     * A missing or non-integer callback, such as callback=abc, gives -1.
     */
    fun fetchCallbackIndex(overrideUrl: String): Any =
            Uri.parse(overrideUrl).getQueryParameter("callback")?.toIntOrNull() ?: -1
}
