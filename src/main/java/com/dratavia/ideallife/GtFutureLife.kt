/*
 * Application subclass that doubles as the app-wide singleton. onCreate stores itself in the
 * companion's instance first, then configures networking, user info, routing, the activity stack
 * and the intercom. The companion getters read package and version data through that stored
 * instance. initGtView and openApplet share mHost: the first stores a host activity, and the
 * second navigates from it.
 */
package com.dratavia.ideallife

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.alibaba.android.arouter.core.RouteTables
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.config.CommonConfig
import com.dratavia.module_common_business.utils.ArouterEngine
import com.dratavia.platform.router.NavRouter
import com.sollenia.base.manager.WebViewManager
import java.lang.ref.WeakReference

/**
 * The Application and the app's singleton. onCreate starts the HTTP stack, the router and the intercom.
 * The backend's base URL is the system property "hearttown.server" (default: this machine).
 */
class GtFutureLife : Application() {

    /**
     * Held weakly so a stored host activity is not kept alive after it is destroyed. Once it is
     * gone, get() yields null.
     */
    private var mHost: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so the companion accessors work for everything that runs after
        // this line.
        instance = this
        // getProperty with a default returns the default when the property is unset, so the !!
        // cannot fail here.
        val server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)!!
        GTNetworkManager.getInstance().init(this, server)
        // The global domain and both named domains below all use the same server value.
        GTNetworkManager.getInstance().setGlobalDomain(server)
        // The Domain-Name values the API interfaces use; all on the one backend.
        GTNetworkManager.getInstance().putDomain("base_app", server)
        GTNetworkManager.getInstance().putDomain("base_node", server)
        UserInfoHelper.init(this, packageName)
        RouteTables.register("arouterapi", "app")
        NavRouter.getInstance().setWebPageUrl(Uri.parse(CommonConfig.FILE_PREFIX)).setRouterEngine(ArouterEngine.init(this))
        // the activity stack, before any screen starts
        MrActivityManager.initialize(this)
        com.telvozo.cloud.intercom.manager.IntercomManager.init(this, com.dratavia.ideallife.service.IntercomListenerImpl())
    }

    /** A stable id of this device (Settings.Secure.ANDROID_ID). */
    val deviceId: String
        get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Runtime permissions are asked where a feature needs them (AndPermission, RxPermissions). */
    fun initPermission() {
    }

    /** Keeps the activity that hosts the app's pages when the app is embedded in another screen. */
    fun initGtView(activity: Activity) {
        // Replaces any earlier host. Only the latest activity is kept.
        mHost = WeakReference(activity)
    }

    /** Opens the app's main web page over the host activity. */
    fun openApplet() {
        // If no host was stored, or it has been collected, the Application itself is used as the
        // navigation context.
        ARouter.getInstance().build("/gt/virtual").navigation(mHost?.get() ?: this)
    }

    /** Results of screens the web pages started go to the main web view. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing when there is no main web view.
        WebViewManager.getMain()?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val SERVER_PROPERTY = "hearttown.server"
        private const val DEFAULT_SERVER = "http://localhost:8080/"

        /**
         * lateinit: reading any companion getter before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: GtFutureLife

        fun getInstance(): GtFutureLife = instance

        val default: Context
            get() = instance.applicationContext

        val applicationId: String
            get() = instance.packageName

        /**
         * Package info is read fresh on every access. A null versionName becomes "".
         */
        val versionName: String
            get() = instance.packageManager.getPackageInfo(instance.packageName, 0).versionName ?: ""

        val versionCode: Int
            get() = instance.packageManager.getPackageInfo(instance.packageName, 0).versionCode

        /** Closes every screen of the app. */
        fun exit() {
            val manager = instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // finishAndRemoveTask closes each task of this app and also drops it from the recent
            // tasks list.
            manager.appTasks.forEach { it.finishAndRemoveTask() }
        }
    }
}
