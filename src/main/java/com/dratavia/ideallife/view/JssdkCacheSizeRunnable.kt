/*
 * Sums the lengths of the sandbox's inner and outer directories and the cache directory, then
 * resolves the session with the byte total.
 */
package com.dratavia.ideallife.view

import com.blankj.utilcode.util.FileUtils

import java.io.File

class JssdkCacheSizeRunnable(val outer: JssdkCacheSizeAction) : Runnable {
    override fun run() {
        var totalSize = 0L
        var size = FileUtils.getDirLength(File(outer.view.mSandboxDir, "inner"))
        // Non-positive lengths are skipped, so inner 1024, outer -1 and cache 2048 total 3072.
        if (size > 0) {
            totalSize += size
        }
        size = FileUtils.getDirLength(File(outer.view.mSandboxDir, "outer"))
        if (size > 0) {
            totalSize += size
        }
        size = FileUtils.getDirLength(outer.view.mCacheDir)
        if (size > 0) {
            totalSize += size
        }
        outer.view.sendResolveResult(outer.sessionId, totalSize)
    }
}
