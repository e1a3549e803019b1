// Stand-in for UMeng UShare 7.x (com.umeng.socialize): not served here, and sharing needs the WeChat
// app, which is not on this host. Called members only.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
