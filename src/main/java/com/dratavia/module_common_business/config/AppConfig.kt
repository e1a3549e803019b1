package com.dratavia.module_common_business.config

import com.amap.api.location.AMapLocation
import com.dratavia.module_common_business.data.ApplicationDataEntity

/**
 * Process-wide mutable state; every field is shared across screens and lost when the process dies.
 */
object AppConfig {

    var isLogin = false                                     // 登录状态
    var currentTownId: String? = null                       // 当前小区id
    var currentAreaId: String? = null                       // 当前区域id
    var currentAreaName: String? = null                     // 当前区域名称
    var applicationUser: ApplicationDataEntity.ApplicationUserInfoEntity? = null    // 用户信息
    var currentTab = TAB.MAIN                               // 当前底部tab页
    var aLocation: AMapLocation? = null     // 定位信息
    var appThemeColor = "#FFF56361"                         // 应用主题色
    var isProcessingLogin = false
    var openAppletFromNative = false                        // 是否从native打开applet
    var statusBarHeight = 0                                 // 状态栏高度

    enum class TAB {
        NONE, MAIN, SQUARE, MINE
    }

    /**
     * Fixed to gtsmart here, so serverUrl resolves to the usergw host and environment to PROD.
     */
    val flavor = FlavorEnum.valueOf("gtsmart")

    /**
     * 区分打包环境
     */
    enum class EnvironmentEnum {
        DEV, UAT, PROD, PRE
    }

    enum class FlavorEnum {
        gtsmartdev, gtsmartuat, gtsmart, gtsmart_xioami
    }

    /**
     * Exhaustive when over FlavorEnum, so adding a flavor fails compilation until a URL is given.
     */
    val serverUrl: String
        get() = when (flavor) {
            FlavorEnum.gtsmartdev -> "https://usergwdev.gtdreamlife.com"
            FlavorEnum.gtsmartuat -> "https://usergwuat.gtdreamlife.com"
            FlavorEnum.gtsmart_xioami -> "https://usergwtest.gtdreamlife.com"
            FlavorEnum.gtsmart -> "https://usergw.gtdreamlife.com"
        }

    /**
     * Derived once from flavor at object init but stays assignable, so it can later diverge from
     * serverUrl.
     */
    var environment = when (flavor) {
        FlavorEnum.gtsmartdev -> EnvironmentEnum.DEV
        FlavorEnum.gtsmartuat -> EnvironmentEnum.UAT
        // The gtsmart_xioami flavor maps to PRE and the test host, not to PROD.
        FlavorEnum.gtsmart_xioami -> EnvironmentEnum.PRE
        FlavorEnum.gtsmart -> EnvironmentEnum.PROD
    }
}
