/*
 * Rewrites ARouter paths before navigation. A path that starts with the gt-dreamlife prefix gets
 * that prefix swapped for the /gtdreamlife route group. http and https URLs, and every other
 * string, come back unchanged.
 */
package com.dratavia.commonlib.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.service.PathReplaceService;

public class PathReplaceServiceImpl implements PathReplaceService {
    private static final String AROUTER_PREFIX = "/gtdreamlife";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String GT_PREFIX = "gt-dreamlife";

    /**
     * For normal path.
     *
     * @param path raw path
     */
    @Override
    public String forString(String path) {
        String finalPath = path;
        // Web URLs are excluded first. A null path throws here, inside isHttp.
        if (!isHttp(path)) {
            //统一处理 gt-dreamlife://
            if (path.startsWith(GT_PREFIX)) {
                finalPath = finalPath.replaceFirst(GT_PREFIX, AROUTER_PREFIX);
            }
        }
        return finalPath;
    }

    /**
     * For uri type.
     *
     * @param uri raw uri
     */
    @Override
    public Uri forUri(Uri uri) {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    private boolean isHttp(String url) {
        if (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)) {
            return true;
        }
        return false;
    }
}
