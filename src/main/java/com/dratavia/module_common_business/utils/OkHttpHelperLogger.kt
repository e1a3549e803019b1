/*
 * Forwards each HttpLoggingInterceptor message to LogUtil.i under OkHttpHelper's TAG.
 */
package com.dratavia.module_common_business.utils

import com.sollenia.base.util.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

internal object OkHttpHelperLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtil.i(OkHttpHelper.TAG, message)
    }
}
