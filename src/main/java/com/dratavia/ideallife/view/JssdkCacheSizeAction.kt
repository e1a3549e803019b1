/*
 * Measures the cache size on a new thread, off the calling thread.
 */
package com.dratavia.ideallife.view

class JssdkCacheSizeAction(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        Thread(JssdkCacheSizeRunnable(this)).start()
    }
}
