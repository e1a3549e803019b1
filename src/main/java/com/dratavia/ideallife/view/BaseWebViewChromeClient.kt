/*
 * Bridges WebView browser-chrome events to the owning BaseWebView. JavaScript alerts and
 * geolocation prompts become native dialogs. Fullscreen video, title and progress changes go to
 * listeners held on baseWebView. File-chooser requests go through
 * PrivacyPermissionUtils.showPrivacyPermission before reaching mOnWebFileUploadListener. The class
 * keeps no state of its own, so each listener is read from baseWebView when its event fires and
 * may be null.
 */
package com.dratavia.ideallife.view

import android.graphics.Bitmap
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.dratavia.module_common_business.utils.PrivacyPermissionUtils

class BaseWebViewChromeClient(private val baseWebView: BaseWebView) : WebChromeClient() {

    override fun onJsAlert(
        webView: WebView?,
        title: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The JsResult is confirmed before the dialog is built, so the page's script resumes at
        // once and the native dialog only shows the message. Returning true tells WebView not to
        // show its own alert.
        if (result != null) {
            result.confirm()
        }
        android.support.v7.app.AlertDialog.Builder(baseWebView.context)
            .setTitle(title)
            .setMessage(message)
            .create()
            .show()
        return true
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // A blank 10x10 ARGB bitmap is returned, so video elements get a non-null poster image
        // instead of the default one.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // Every way out of the dialog answers the callback once: OK grants, while Cancel or
        // dismissing denies. The retain flag is false in all cases, so the choice is not
        // remembered for the origin.
        android.support.v7.app.AlertDialog.Builder(baseWebView.context)
            .setMessage(origin)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
            .setOnCancelListener { callback.invoke(origin, false, false) }
            .show()
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        baseWebView.mVideoScreenChangeListener?.onScreenChange(true, view)
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        baseWebView.mVideoScreenChangeListener?.onScreenChange(false, null)
        super.onHideCustomView()
    }

    override fun onReceivedTitle(webView: WebView?, title: String?) {
        baseWebView.callback?.onReceivedTitle(baseWebView, title)
    }

    fun openFileChooser(uploadMsg: ValueCallback<android.net.Uri>) {
        // The three openFileChooser overloads differ only in passing null or the given acceptType
        // and capture. In each, the trailing block passed with key "storage_0" does the forwarding
        // and the other block is empty.
        PrivacyPermissionUtils.showPrivacyPermission(
            "storage_0",
            baseWebView.mContext,
            {

            }) {
            baseWebView.mOnWebFileUploadListener?.openFileChooser(uploadMsg, null, null)
        }
    }

    fun openFileChooser(uploadMsg: ValueCallback<android.net.Uri>, acceptType: String) {
        PrivacyPermissionUtils.showPrivacyPermission(
            "storage_0",
            baseWebView.mContext,
            {

            }) {
            baseWebView.mOnWebFileUploadListener?.openFileChooser(uploadMsg, acceptType, null)
        }
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<android.net.Uri>,
        acceptType: String,
        capture: String
    ) {
        PrivacyPermissionUtils.showPrivacyPermission(
            "storage_0",
            baseWebView.mContext,
            {

            }) {
            baseWebView.mOnWebFileUploadListener?.openFileChooser(uploadMsg, acceptType, capture)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        // Returns early when no listener is set, and the !! below relies on this check.
        baseWebView.mOnProgressChangedListener ?: return

        baseWebView.mOnProgressChangedListener!!.onProgressChanged(baseWebView, newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<android.net.Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // The result is whatever listener holds when showPrivacyPermission returns. It is true
        // only if the trailing block has already run and the upload listener returned true; a null
        // upload listener gives false through the == true comparison.
        var listener = false
        PrivacyPermissionUtils.showPrivacyPermission(
            "storage_0",
            baseWebView.mContext,
            {
                listener = false
            }
        ) {
            listener = baseWebView.mOnWebFileUploadListener?.onShowFileChooser(
                webView,
                filePathCallback,
                fileChooserParams
            ) == true
        }
        return listener
    }

}
