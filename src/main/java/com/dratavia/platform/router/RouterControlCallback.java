/*
 * ActivityRouter callback that logs navigation events. When no page matches a uri, it opens the
 * web page path given to the constructor instead.
 */
package com.dratavia.platform.router;

import android.content.Context;
import android.net.Uri;

import com.github.mzule.activityrouter.router.RouterCallback;
import com.github.mzule.activityrouter.router.Routers;
import com.dratavia.basiclib.utils.LogUtil;

/**
 * Router uri callback
 */

public class RouterControlCallback implements RouterCallback {

    private final String TAG = getClass().getSimpleName();
    private String mWebPagePath;

    public RouterControlCallback(String webPagePath) {
        this.mWebPagePath = webPagePath;
    }

    /**
     * not matched
     *
     * @param context
     * @param uri
     */
    @Override
    public void notFound(Context context, Uri uri) {
        LogUtil.d(TAG, "This uri can't match the specifc page: " + uri.toString());
        // Fallback: the unmatched uri itself is not passed on; only the fixed web page path is
        // opened.
        Routers.open(context, mWebPagePath);
    }

    /**
     * about to open
     *
     * @param context
     * @param uri
     * @return
     */
    @Override
    public boolean beforeOpen(Context context, Uri uri) {
        // Returns false for every uri; no check is made before opening.
        return false;
    }

    /**
     * opened
     *
     * @param context
     * @param uri
     */
    @Override
    public void afterOpen(Context context, Uri uri) {
        LogUtil.d(TAG, "jump success");


    }

    @Override
    public void error(Context context, Uri uri, Throwable e) {
        // Errors are only logged with their message; nothing is rethrown or reported to the
        // caller.
        LogUtil.d(TAG, "error occur: " + e.getMessage());

    }
}
