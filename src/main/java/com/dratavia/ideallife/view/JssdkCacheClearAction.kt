/*
 * Runs the cache clearing on a new thread, off the calling thread.
 */
package com.dratavia.ideallife.view

class JssdkCacheClearAction(val view: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        Thread(JssdkCacheClearRunnable(this)).start()
    }
}
