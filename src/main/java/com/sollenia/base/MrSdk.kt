/*
 * Process-wide start-up of the base helpers, run once per application object.
 */
package com.sollenia.base

import android.content.Context
import android.content.pm.ApplicationInfo
import com.dratavia.commonservice.network.GTNetworkManager
import com.sollenia.base.helper.ClipboardHelper
import com.sollenia.base.helper.NetworkHelper
import com.sollenia.base.helper.WifiHelper
import com.sollenia.base.util.LocationUtils
import com.sollenia.base.util.LogUtil

/**
 * Starts the helpers the JS bridge relies on (clipboard, network reachability against the
 * backend's host, Wi-Fi, location, logging). The app calls this on every privacy choice; the
 * helpers start once per application.
 */
object MrSdk {
    private var mApp: Context? = null

    @Synchronized
    fun initialize(context: Context, agree: Boolean) {
        val app = context.applicationContext
        // The check compares the application context by identity, so any Activity or Service of
        // the same app counts as the same caller; @Synchronized stops two threads from both
        // getting past this check.
        if (mApp === app) return
        mApp = app
        // Logging is on only when the app is built debuggable.
        LogUtil.setEnable(app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        ClipboardHelper.initialize(app)
        LocationUtils.init(app)
        WifiHelper.initialize(app)
        // With no configured global domain, reachability is checked against localhost.
        NetworkHelper.initialize(GTNetworkManager.getInstance().globalDomain?.host() ?: "localhost")
    }
}
