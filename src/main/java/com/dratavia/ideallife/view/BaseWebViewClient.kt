package com.dratavia.ideallife.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.dratavia.ideallife.utils.RuxinWebViewClient

import java.io.File
import java.io.FileInputStream

class BaseWebViewClient(
    private val baseWebView: BaseWebView,
    webView: BaseWebView,
    context: Context
) : RuxinWebViewClient(webView, context) {

    /**
     * 网页加载 start
     */
    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
        // Runs after super, so the base client sees the event first; a null callback skips the
        // forwarding.
        baseWebView.callback?.onPageStarted(baseWebView, url, favicon)
    }

    /**
     * 网页加载 end
     */
    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        baseWebView.callback?.onPageFinished(baseWebView, url)
    }


    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        // Only "tel:" followed by digits alone matches, so "tel:+4412" or "tel:12-34" falls
        // through to super.
        if (matchTel(url)) {
            tel(url)
            return true
        } else if (isAliScheme(url)) {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            if (baseWebView.mContext is Activity) {
                // A null result means no installed app handles the alipays URI, so the else branch
                // reopens the WebView's current page URL with ACTION_VIEW.
                val componentName = intent.resolveActivity(context.packageManager)
                if (componentName != null) {
                    baseWebView.mContext.startActivity(intent)
                } else {
                    val Webintent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(view?.url)
                    }
                    baseWebView.mContext.startActivity(Webintent)
                }
            }
            // Returns true even when mContext is not an Activity, so the WebView never tries to
            // load the alipays URL itself.
            return true
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        // A null request yields the string "null", which matches no case below and reaches super.
        val url = request?.url.toString()
        if (MailTo.isMailTo(url)) {
            val mailTo = MailTo.parse(url)
            // A missing recipient becomes "mailto:" with no address; if mActivity is null nothing
            // launches, yet the URL is still consumed.
            baseWebView.mActivity?.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(MailTo.MAILTO_SCHEME + (mailTo.to ?: "")))
                .putExtra(Intent.EXTRA_SUBJECT, mailTo.subject).putExtra(Intent.EXTRA_TEXT, mailTo.body))
            return true
        }
        // Super is called before the checks below, so its side effects happen for every non-mailto
        // URL; its result only decides the outcome when no later case matches.
        val isHandleByBase = super.shouldOverrideUrlLoading(view, request)
        if (matchTel(url)) {
            tel(url)
            return true
        } else if (isAliScheme(url)) {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            if (baseWebView.mContext is Activity) {
                val componentName = intent.resolveActivity(context.packageManager)
                if (componentName != null) {
                    baseWebView.mContext.startActivity(intent)
                } else {
                    val Webintent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(view?.url)
                    }
                    baseWebView.mContext.startActivity(Webintent)
                }
            }
            return true
        } else if (isApkDownload(url)) {
            //处理浏览器跳转下载的情况
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            if (baseWebView.mContext is Activity) {
                baseWebView.mContext.startActivity(intent)
            }
            return true
        } else if (isHandleByBase) {
            //当前基类已经处理
            return true
        }
        // Both branches return false, letting the WebView load the URL itself whatever
        // mTouchByUser holds.
        return  if (baseWebView.mTouchByUser) {
            false
        } else {
            false
        }
    }

    /**
     * 匹配拨打电话 格式的字符串
     */
    private fun matchTel(url: String): Boolean {
        // matches() requires the whole string to fit, so trailing text after the digits fails.
        val reg = "^tel:\\d+$"
        return url.matches(Regex(reg))
    }

    /**
     * 支付宝协议
     */
    private fun isAliScheme(url: String): Boolean = url.startsWith("alipays://")

    /**
     * 检测是否是apk下载地址
     */
    private fun isApkDownload(url: String): Boolean = url.endsWith(".apk")

    /**
     * 拨打电话
     */
    private fun tel(url: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(url)
        // With a null mActivity no dialer opens, though callers still return true.
        baseWebView.mActivity?.startActivity(intent)
    }

    /**
     * 将 cache.localhost 地址映射到本地缓存目录
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (url != null && url.contains("http://cache.localhost")) {
            val mAbsolutePath = baseWebView.mCacheDir.absolutePath
            val fileDir = url.replace("http://cache.localhost", mAbsolutePath)
            try {
                val file = File(fileDir)
                // Rejects paths that escape the cache directory through ".." segments.
                if (isInsideCacheDir(file)) {
                    val stream =
                        FileInputStream(file)
                    // Every file is served as image/jpg; a missing file makes FileInputStream
                    // throw, which is swallowed, and the request falls to super.
                    return WebResourceResponse("image/jpg", "UTF-8", stream)
                }
            } catch (e: Exception) {
            }
        }
        return super.shouldInterceptRequest(view, url)
    }

    /**
     * 拦截器
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB)
    override fun shouldInterceptRequest(
        webView: WebView?,
        webResourceRequest: WebResourceRequest?
    ): WebResourceResponse? {
        // Same mapping as the URL-based overload; a null request gives "null", which never
        // contains the prefix.
        val url = webResourceRequest?.url.toString()
        if (url.contains("http://cache.localhost")) {
            val mAbsolutePath = baseWebView.mCacheDir.absolutePath
            val fileDir = url.replace("http://cache.localhost", mAbsolutePath)
            try {
                val file = File(fileDir)
                if (isInsideCacheDir(file)) {
                    val stream =
                        FileInputStream(file)
                    return WebResourceResponse("image/jpg", "UTF-8", stream)
                }
            } catch (e: Exception) {
            }
        }
        return super.shouldInterceptRequest(webView, webResourceRequest)
    }

    /**
     * 判断文件是否位于本地缓存目录内
     */
    private fun isInsideCacheDir(file: File): Boolean {
        val basePath = baseWebView.mCacheDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        // Appending the separator stops "/data/cache2/x" from passing for base "/data/cache";
        // trimEnd avoids a doubled separator when the base already ends with one.
        return targetPath == basePath ||
                targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }
}
