/*
 * On Android 9 only, sets ActivityThread's mHiddenApiWarningShown flag by reflection so the
 * platform treats its warning as already shown. Any reflection failure is swallowed and leaves
 * behaviour unchanged.
 */
package com.dratavia.ideallife.utils

import android.os.Build

/** Hides Android P's one-time "hidden API" warning dialog. */
object DetectUtils {

    fun closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return
        }
        try {
            val clazz = Class.forName("android.app.ActivityThread")
            // currentActivityThread is static, so it is invoked with a null receiver.
            val thread = clazz.getDeclaredMethod("currentActivityThread").apply { isAccessible = true }.invoke(null)
            clazz.getDeclaredField("mHiddenApiWarningShown").apply { isAccessible = true }.setBoolean(thread, true)
        } catch (e: Exception) {
        }
    }
}
