/*
 * Saves to the fixed name download.apk in the app's cache directory, so each download replaces the
 * last, and passes the file to AppUtils.installApp once OkHttpHelper reports success. Only success
 * is handled here; other events fall to the callback's default methods.
 */
package com.dratavia.ideallife.utils

import android.app.Activity
import com.blankj.utilcode.util.AppUtils
import com.dratavia.module_common_business.utils.OkHttpHelper
import com.sollenia.base.manager.CallbackManager
import java.io.File

/** Downloads an APK into the cache and hands it to the installer. */
object DownloadUtils {

    fun download(url: String, activity: Activity) {
        val file = File(activity.cacheDir, "download.apk")
        OkHttpHelper.default.download(url, file, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                AppUtils.installApp(file)
            }
        }))
    }
}
