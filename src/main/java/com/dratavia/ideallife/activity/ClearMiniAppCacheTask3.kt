/*
 * A single shared Runnable whose run delegates to MiniAppActivity.clearCache.
 */
package com.dratavia.ideallife.activity

/**
 * description: 用于清除小程序缓存任务
 */
object ClearMiniAppCacheTask3 : Runnable {
    override fun run() {
        MiniAppActivity.clearCache()
    }
}
