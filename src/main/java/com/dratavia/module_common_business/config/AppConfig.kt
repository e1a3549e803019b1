/*
 * Holds process-wide settings and session state in one singleton: the login flag, current town and
 * area, user info, AMap location, bottom tab, theme colour, status bar height and isActive flag.
 * Callers read and write all of these directly. The flavor is fixed when the object initialises
 * and drives both serverUrl, which is recomputed on each read, and environment, which is computed
 * once. Most renamed properties can be reached from Java both through their JvmName accessors and
 * through the explicit get/set functions at the end.
 */
package com.dratavia.module_common_business.config

import com.amap.api.location.AMapLocation
import com.dratavia.module_common_business.data.ApplicationDataEntity

object AppConfig {

    /**
     * Renaming the JVM getter and setter to login() leaves the names isLogin() and setLogin() free
     * for the explicit functions below. Without these JvmName annotations, here and on the other
     * renamed properties and serverUrl, the JVM signatures would clash and the object would not
     * compile.
     */
    @get:JvmName("login") @set:JvmName("login")
    var isLogin = false                                     // 登录状态
    @get:JvmName("currentTownId") @set:JvmName("currentTownId")
    var currentTownId: String? = null                       // 当前小区id
    @get:JvmName("currentAreaId") @set:JvmName("currentAreaId")
    var currentAreaId: String? = null                       // 当前区域id
    @get:JvmName("currentAreaName") @set:JvmName("currentAreaName")
    var currentAreaName: String? = null                     // 当前区域名称
    @get:JvmName("applicationUser") @set:JvmName("applicationUser")
    var applicationUser: ApplicationDataEntity.ApplicationUserInfoEntity? = null    // 用户信息
    var currentTab = TAB.MAIN                               // 当前底部tab页
    @get:JvmName("aLocation") @set:JvmName("aLocation")
    var aLocation: AMapLocation? = null     // 定位信息
    var appThemeColor = "#FFF56361"                         // 应用主题色
    var isProcessingLogin = false
    @get:JvmName("openAppletFromNative") @set:JvmName("openAppletFromNative")
    var openAppletFromNative = false                        // 是否从native打开applet
    @get:JvmName("statusBarHeight") @set:JvmName("statusBarHeight")
    var statusBarHeight = 0                                 // 状态栏高度
    var isActive = false                                    // 应用是否在前台
    val isDebugMode get() = com.dratavia.module_common_business.BuildConfig.DEBUG

    enum class TAB {
        NONE, MAIN, SQUARE, MINE
    }

    /**
     * Fixed to gtsmart here, so serverUrl resolves to the server setting (system property
     * "hearttown.server", the one GtFutureLife reads, without a trailing slash like the other hosts;
     * else the usergw host) and environment to PROD.
     */
    val flavor = FlavorEnum.valueOf("gtsmart")

    /**
     * 区分打包环境
     */
    enum class EnvironmentEnum {
        DEV, UAT, PROD, PRE
    }

    /**
     * flavor looks up its constant with valueOf by exact name, so renaming gtsmart here makes
     * AppConfig's initialisation throw IllegalArgumentException.
     */
    enum class FlavorEnum {
        gtsmartdev, gtsmartuat, gtsmart, gtsmart_xioami
    }

    val serverUrl: String
        /**
         * For gtsmart the system property is read again on every access. trimEnd strips every
         * trailing slash, so a value ending in "//" loses both. The !! cannot fail, because
         * getProperty returns the default when the key is absent.
         */
        @JvmName("serverUrl") get() = when (flavor) {
            FlavorEnum.gtsmartdev -> "https://usergwdev.gtdreamlife.com"
            FlavorEnum.gtsmartuat -> "https://usergwuat.gtdreamlife.com"
            FlavorEnum.gtsmart_xioami -> "https://usergwtest.gtdreamlife.com"
            FlavorEnum.gtsmart -> System.getProperty("hearttown.server", "https://usergw.gtdreamlife.com")!!.trimEnd('/')
        }

    /**
     * Set once from flavor at initialisation; as a var it can be reassigned later, which changes
     * neither flavor nor serverUrl.
     */
    var environment = when (flavor) {
        FlavorEnum.gtsmartdev -> EnvironmentEnum.DEV
        FlavorEnum.gtsmartuat -> EnvironmentEnum.UAT
        FlavorEnum.gtsmart_xioami -> EnvironmentEnum.PRE
        FlavorEnum.gtsmart -> EnvironmentEnum.PROD
    }

    // Java-style accessors, for the callers that use them as well as the properties
    fun isLogin() = isLogin
    fun setLogin(login: Boolean) { isLogin = login }
    fun getCurrentTownId() = currentTownId
    fun setCurrentTownId(id: String?) { currentTownId = id }
    fun getCurrentAreaId() = currentAreaId
    fun setCurrentAreaId(id: String?) { currentAreaId = id }
    fun getCurrentAreaName() = currentAreaName
    fun setCurrentAreaName(name: String?) { currentAreaName = name }
    fun getApplicationUser() = applicationUser
    fun setApplicationUser(user: ApplicationDataEntity.ApplicationUserInfoEntity?) { applicationUser = user }
    fun getALocation() = aLocation
    fun setALocation(location: AMapLocation?) { aLocation = location }
    fun getOpenAppletFromNative() = openAppletFromNative
    fun setOpenAppletFromNative(open: Boolean) { openAppletFromNative = open }
    /**
     * statusBarHeight has no explicit getter here; Java callers read it through the renamed
     * statusBarHeight() accessor.
     */
    fun setStatusBarHeight(height: Int) { statusBarHeight = height }
    fun getServerUrl() = serverUrl
}
