/*
 * Holds one main web view by strong reference and a list of other web views by weak reference, so
 * only the main one is kept alive by this object.
 */
package com.sollenia.base.manager

import android.annotation.SuppressLint
import com.sollenia.base.view.MrWebView
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object WebViewManager {

    private var mMain: MrWebView? = null
    val mList = arrayListOf<WeakReference<MrWebView>>()

    private var mCurrentPath: String = ""

    fun setMain(webView: MrWebView) {
        mMain = webView
    }

    fun getMain(): MrWebView? {
        return mMain
    }

    fun releaseMainFromParent() {
        getMain()?.let {
            if (it.parent != null) {
                it.parent
            }
        }
    }

    fun add(webView: MrWebView) {
        if (contains(webView)) {
            return
        }
        mList.add(WeakReference(webView))
    }

    fun contains(webView: MrWebView): Boolean {
        // Compares the referenced views, so add skips a view that is already listed.
        return mList.find { it.get() == webView } != null
    }

}
