/*
 * Keeps pending callbacks under small integer ids: a caller registers one with build and passes
 * the id along, and whoever finishes the work later reports progress, success or failure by that
 * id. Success and every failure helper deliver at most once and then drop the entry, while
 * progress leaves it in place. Every entry point locks the same object.
 */
package com.sollenia.base.manager

import android.util.SparseArray

object CallbackManager {

    private val mCallbackMap = SparseArray<Callback>()

    private var mId = 0

    @Synchronized
    fun build(callback: Callback): Int {
        // Ids run from 1 to 10000 and then wrap back to 1, so put replaces any callback still
        // pending under a reused id.
        mId++
        if (mId > 10000) mId = 1
        mCallbackMap.put(mId, callback)
        return mId
    }

    @Synchronized
    fun success(id: Int, result: Any? = null) {
        mCallbackMap[id]?.onSuccess(result)
        // The entry is removed after delivery, so a second call with the same id does nothing, as
        // does a call with an unknown id.
        mCallbackMap.remove(id)
    }

    @Synchronized
    fun fail(id: Int, code: String = "FAILURE", message: String = "操作失败") {
        mCallbackMap[id]?.onFailed(code, message)
        mCallbackMap.remove(id)
    }

    @Synchronized
    fun cancel(id: Int, message: String = "用户取消") = fail(id, "CANCEL", message)
    @Synchronized
    fun errBusy(id: Int, message: String = "正在忙") = fail(id, "ERR_BUSY", message)
    @Synchronized
    fun errNotReady(id: Int, message: String = "未就绪") = fail(id, "ERR_NOT_READY", message)
    @Synchronized
    fun errOffline(id: Int, message: String = "离线") = fail(id, "ERR_OFFLINE", message)
    @Synchronized
    fun errSystem(id: Int, message: String = "系统错误") = fail(id, "ERR_SYSTEM", message)
    @Synchronized
    fun errParamsInvalid(id: Int, message: String = "无效参数") = fail(id, "ERR_PARAMS_INVALID", message)
    @Synchronized
    fun errNoPermission(id: Int, message: String = "没有权限") = fail(id, "ERR_NO_PERMISSION", message)

    @Synchronized
    fun progress(id: Int, progress: Int, code: String, message: String) {
        mCallbackMap[id]?.onProgress(progress, code, message)
    }

    interface Callback {
        fun onSuccess(result: Any?)
        fun onFailed(code: String, message: String) {}
        fun onProgress(progress: Int, code: String, message: String) {}
    }
}
