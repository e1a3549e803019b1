/*
 * Collects the string names of handler calls, one constant per action: user info, login, activity,
 * post and community lists, pushing web views with or without a navigation bar, the right
 * navigation button, app version and location lookups, closing a native page, map positioning,
 * WeChat and Alipay payment, and sharing. Code that matches on these names compares the string
 * values, so editing a value changes the name and renaming a constant does not.
 */
package com.dratavia.ideallife.config;

/**
 * 点亮生活项目配置
 */

public class HandlerConfig {
    public static final String HANDLER_CALL_TO_COMPLETE = "callToPerfectUserInfo"; // 去完善信息
    public static final String HANDLER_LOGIN = "callAppLogin"; // 去登录
    public static final String HANDLER_CALL_TO_ACTIVITYLIST = "callToActivityList"; // 去活动列表
    public static final String HANDLER_CALL_TO_POSTLIST = "callToPostList"; // 去帖子列表

    public static final String HANDLER_CALL_PUSH_WEBVIEW = "callPushWebView"; // 推送WebView
    public static final String HANDLER_CALL_PUSH_WEBVIEW_WITHOUT_NAV = "callPushWebViewWithoutNav"; // 推送无标题 WebView
    public static final String HANDLER_CALL_NAVBAR_RIGHT = "callToNavBarRight"; // 显示标题右边按钮
    public static final String HANDLER_GET_APPVERSION = "getAppVersions"; // 获取app版本信息
    public static final String HANDLER_POP_APP_WEBPAGE = "popAppWebPage"; // 关闭原生页面
    public static final String HANDLER_GET_APP_LOCATION = "getAppLocation"; // 获取app的地址信息
    public static final String HANDLER_CALL_AMAP = "callGaoDeMap"; // 地图定位
    public static final String HANDLER_CALL_WECHAT_PAY = "callWeiXinPay"; // 微信支付
    public static final String HANDLER_CALL_ALIPAY = "callAliPay"; // 支付宝支付
    public static final String HANDLER_CALL_SHARE = "callAppShare"; // 分享
    public static final String HANDLER_CALL_COMMUNITY_HOME = "callToCommunityHome"; // 社区
}
