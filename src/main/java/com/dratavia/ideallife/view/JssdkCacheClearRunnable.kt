/*
 * Clears the mini app cache, then deletes the view's cache directory and the sandbox's inner and
 * outer directories. It resolves the session with true whatever the deletions returned.
 */
package com.dratavia.ideallife.view

import com.blankj.utilcode.util.FileUtils
import com.dratavia.ideallife.activity.MiniAppActivity

import java.io.File

class JssdkCacheClearRunnable(val outer: JssdkCacheClearAction) : Runnable {
    override fun run() {
        MiniAppActivity.Companion.clearCache()
        FileUtils.deleteDir(outer.view.mCacheDir)
        FileUtils.deleteDir(File(outer.view.mSandboxDir, "inner"))
        FileUtils.deleteDir(File(outer.view.mSandboxDir, "outer"))
        outer.view.sendResolveResult(outer.sessionId, true)
    }
}
