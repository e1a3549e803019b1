// Stand-in for UMeng UShare 7.x (com.umeng.socialize): not served here, and sharing needs the WeChat
// app, which is not on this host. Called members only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String source;

    public UMImage(Context context, int resId) {
        // Only a text label naming the resource entry is kept and no image data is read, unlike
        // UShare, which shares the picture itself.
        source = "res:" + context.getResources().getResourceEntryName(resId);
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    @Override
    public String toString() {
        return "UMImage{" + source + "}";
    }
}
