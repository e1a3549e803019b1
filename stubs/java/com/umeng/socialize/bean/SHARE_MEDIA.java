// Stand-in for UMeng UShare 7.x (com.umeng.socialize): not served here, and sharing needs the WeChat
// app, which is not on this host. Called members only.
package com.umeng.socialize.bean;

/**
 * This stub has only the three WeChat targets; UShare's enum also lists many other platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
