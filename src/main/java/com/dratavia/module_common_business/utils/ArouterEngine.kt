/*
 * Turns Uris into ARouter navigation behind the IRouter interface. Both flows copy every query
 * parameter into a Bundle as a string, strip the app's own host prefix, remap a few paths through
 * exchangeMultiUrl, and stop at a login dialog when isNeedLogin asks for one. engineOpenPage then
 * sends any remaining http target to the browser route and falls back to a helper page when a
 * route is lost. openWebPageWithFound instead reports the outcome through two callbacks. init must
 * run first, since it initializes ARouter and hands out the shared instance.
 */
package com.dratavia.module_common_business.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.platform.router.IRouter
import com.dratavia.platform.router.RouterData
import com.sollenia.base.view.MrWebView

class ArouterEngine : IRouter<ARouter> {
    companion object {
        private const val RUXIN_PREFIX = "ruxin://"
        private val TAG = ArouterEngine::class.java.simpleName
        /**
         * ARouter is initialized here, before any build call can work, and the holder's single
         * instance is returned wrapped under the name "ARouter".
         */
        fun init(application: Application): RouterData {
            ARouter.init(application)
            return RouterData(ArouterEngineHolder.INSTANCE as IRouter<out Any>, "ARouter")
        }
    }

    /**
     * The object is created on first access, so every caller of init gets this same engine.
     */
    object ArouterEngineHolder {
        val INSTANCE = ArouterEngine()
    }

    val GT_PREFIX = "http://lifeapp.example"

    /**
     * isSmartGTUrl matches both prefixes; since GT_PREFIX begins with GT_PREFIX_NO_COM, the
     * shorter check alone decides the result.
     */
    val GT_PREFIX_NO_COM = "http://lifeapp"

    override fun returnEngine(): ARouter {
        return ARouter.getInstance()
    }

    /**
     * The -1 request code is turned into 2 by engineOpenPage when the context is an Activity.
     */
    override fun openPage(context: Context, path: Uri) {
        engineOpenPage(context, path, -1, Bundle())
    }

    override fun openWeb(context: Context?, path: String?) {

    }

    override fun openPageForResult(context: Activity, path: Uri, requestCode: Int, bundle: Bundle?) {
        engineOpenPage(context, path, requestCode, bundle)
    }

    /**
     * Routes a path opened from a web page to a native page; doFound / doNotfound report whether it matched.
     */
    fun openWebPageWithFound(context: Context, path: Uri, web: MrWebView?, doNotfound: () -> Unit, doFound: () -> Unit, webInfo: String?): Boolean {
        // The return value says whether the web page should treat the request as handled: the
        // empty path, the login case and every non-web, absolute path give true, while a path not
        // starting with "/" gives false.
        var pathStr = path.toString()
        val bundle = Bundle()
        if (!webInfo.isNullOrEmpty()) {
            bundle.putString("webInfo", webInfo)
        }
        if (TextUtils.isEmpty(pathStr)) {
            doNotfound()
            return true
        }
        if (!TextUtils.isEmpty(path.query)) {
            LogUtil.d(TAG, "[The query are : ${path.query}]")
            val set = path.queryParameterNames
            for (name: String in set) {
                val value = path.getQueryParameter(name)
                bundle.putString(name, value)
            }
            // The parameters now live in the bundle, so the query is dropped from the path used
            // for routing.
            pathStr = path.buildUpon().clearQuery().toString()
        }
        if (isSmartGTUrl(pathStr)) {
            // The Uri's own host is used, so either prefix is stripped, leaving only the path;
            // GT_PREFIX is used only when the host is null.
            pathStr = pathStr.replace("http://${path.host ?: GT_PREFIX}", "")
        }
        pathStr = exchangeMultiUrl(pathStr, bundle)
        if (isNeedLogin(pathStr)) {
            CommonBusinessUtils.showLoginDialg(context)
            return true
        }
        if (isHttp(pathStr)) {
            doNotfound()
            // For a web link the answer depends on the view's group: LINK and LIGHT pages get
            // false, all others true.
            if (web != null) return web.mGroup != MrWebView.Group.LINK && web.mGroup != MrWebView.Group.LIGHT
        }
        // 要寻址的字符串不合规 直接返回未命中
        if (!pathStr.startsWith("/")) {
            doNotfound()
            return false
        }
        if (context is Activity) {
            // onFound and onLost drive the caller's doFound and doNotfound; the true returned
            // below does not depend on them.
            ARouter.getInstance().build(pathStr).with(bundle).navigation(context, -1, object : NavigationCallback {
                override fun onFound(postcard: Postcard) {
                    doFound()
                }

                override fun onLost(postcard: Postcard) {
                    LogUtil.d("router", "router get lost")
                    doNotfound()
                }

                override fun onArrival(postcard: Postcard) {
                }

                override fun onInterrupt(postcard: Postcard) {
                    LogUtil.d("test", "interrupt")
                }

            })
            return true
        } else {

            return true
        }
    }

    private fun engineOpenPage(context: Context, path: Uri, requestCode: Int, bundle: Bundle?) {
        // A bundle passed in by the caller is filled in place with the query parameters.
        val bundle = bundle ?: Bundle()
        var pathStr = path.toString()
        if (TextUtils.isEmpty(pathStr)) {
            ToastManager.getInstance(context).showToast("功能建设中，敬请期待")
            return
        }
        if (!TextUtils.isEmpty(path.query)) {
            LogUtil.d(TAG, "[The query are : ${path.query}]")
            val set = path.queryParameterNames
            for (name: String in set) {
                val value = path.getQueryParameter(name)
                bundle.putString(name, value)
            }
            // External http links keep their query for the browser, while their parameters still
            // go into the bundle; only route paths and GT_PREFIX links lose it.
            if (!isHttp(pathStr) || pathStr.trim().startsWith(GT_PREFIX)) {
                pathStr = path.buildUpon().clearQuery().toString()
            }
        }
        if (isSmartGTUrl(pathStr)) {
            // Example: GT_PREFIX + "/feedback?id=3" puts id="3" in the bundle and becomes
            // "/feedback" here, then "/user/feedback" after exchangeMultiUrl.
            pathStr = pathStr.replace(GT_PREFIX, "")
        }
        var pathStrExc = exchangeMultiUrl(pathStr, bundle)
        if (isNeedLogin(pathStrExc)) {
            CommonBusinessUtils.showLoginDialg(context)
            return
        }
        // Any http target left, including one produced by exchangeMultiUrl, opens the
        // /common/browser route with the address passed as linkUrl.
        if (isHttp(pathStrExc)) {
            bundle.putString("linkUrl", pathStrExc)
            pathStrExc = "/common/browser"
        }
        if (context is Activity) {
            // -1 from openPage becomes 2, so an Activity always starts the page for a result.
            val newRequest = if (requestCode == -1) 2 else requestCode
            ARouter.getInstance().build(pathStrExc).with(bundle).navigation(context, newRequest, object : NavigationCallback {
                override fun onFound(postcard: Postcard) {
                    LogUtil.d("router", "router get found")
                }

                override fun onLost(postcard: Postcard) {
                    LogUtil.d("router", "router get lost")
                    // A lost route opens the helper page with the original Uri as fullUrl, reusing
                    // the bundle that already holds the parameters.
                    bundle.putString("fullUrl", path.toString())
                    ARouter.getInstance().build("/gtdreamlife/helper").with(bundle).navigation()
                }

                override fun onArrival(postcard: Postcard) {
                }

                override fun onInterrupt(postcard: Postcard) {
                    LogUtil.d("test", "interrupt")
                }

            })
        } else {
            ARouter.getInstance().build(pathStrExc).with(bundle).navigation(context, object : NavigationCallback {
                override fun onFound(postcard: Postcard) {

                }

                override fun onLost(postcard: Postcard) {
                    LogUtil.d("router", "router get lost")
                    bundle.putString("fullUrl", path.toString())
                    ARouter.getInstance().build("/gtdreamlife/helper").with(bundle).navigation()
                }

                override fun onArrival(postcard: Postcard) {
                }

                override fun onInterrupt(postcard: Postcard) {
                    LogUtil.d("test", "interrupt")
                }

            })
        }
    }


    private fun isHttp(path: String): Boolean {
        if (path.trim().startsWith("http:") || path.trim().startsWith("https:")) {
            return true
        }
        return false
    }

    //需要更换的url
    private fun exchangeMultiUrl(pathStr: String, bundle: Bundle?): String {
        // The first matching branch wins, otherwise the path is returned unchanged; contains
        // checks match anywhere in the path, startsWith checks only at its start.
        var unique = pathStr
        when {
            pathStr.contains("/safeguard/PassThrough") ->
                unique = "/safeguard/PassThrough/list"
            pathStr.startsWith("/feedback") ->//意见
                unique = "/user/feedback"
            pathStr.startsWith("http://life-app/customerservice") ->//客服

                unique = "https://app.qiyukf.com/client?k=QIYU_APP_KEY&wp=1"
            pathStr.contains("goto/AddFamilyguard") ->//添加家庭成员
                unique = "/safeguard/add/member"
            pathStr.contains("me/scoreCenter") ->
                unique = "/common/rewards/homepage"

            pathStr.contains("me/myHouse") ->
                unique = "/common/myHouse"

        }
        return unique
    }

    //需要登录的判断
    private fun isNeedLogin(pathStr: String): Boolean {
        // Only the rewards homepage needs a login, and only while AppConfig.isLogin() is false.
        when {
            pathStr == "/common/rewards/homepage" ->//兑换抽奖
                return !AppConfig.isLogin()
        }
        return false
    }

    //包含域名前缀
    private fun isSmartGTUrl(path: String): Boolean {
        if (path.trim().startsWith(GT_PREFIX)) {
            return true
        }
        if (path.trim().startsWith("http://lifeapp")) {
            return true
        }
        return false
    }
}
