/*
 * Thin ARouter targets that own no UI of their own. In onCreate, each one reads its intent extras,
 * hands the request to the real screen, and finishes.
 */
package com.dratavia.ideallife.activity

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.module_common_business.utils.CommonBusinessUtils

/**
 * Route targets the code navigates to that open a screen held elsewhere: each hands over and
 * closes at once.
 */

/** Login lives in the main web page ("/login"). */
@Route(path = "/common/auth/login")
class LoginRouteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonBusinessUtils.navigatorVirtualWeb(this, "/login")
        // Finishing straight after the hand-over keeps this activity out of the back stack, so
        // Back returns to the caller.
        finish()
    }
}

/** A web link ("linkUrl") in the app's web page screen. */
@Route(path = "/common/browser")
class BrowserRouteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "linkUrl" extra becomes an empty url instead of null.
        LinkActivity.show(this, jsonObject("url" to (intent.getStringExtra("linkUrl") ?: "")), -1)
        finish()
    }
}

/** Where a route is not found ("fullUrl"): a web link opens in the web page screen, else a notice. */
@Route(path = "/gtdreamlife/helper")
class RouteHelperActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("fullUrl") ?: ""
        if (url.startsWith("http://") || url.startsWith("https://")) {
            LinkActivity.show(this, jsonObject("url" to url), -1)
        } else {
            ToastManager.getInstance(this).showToast("功能建设中，敬请期待", 2)
        }
        // The activity finishes on both branches.
        finish()
    }
}
