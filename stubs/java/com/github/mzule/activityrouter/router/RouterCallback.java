// Stand-in for ActivityRouter 1.2 (com.github.mzule.activityrouter): not served here. Called members only.
package com.github.mzule.activityrouter.router;

import android.content.Context;
import android.net.Uri;

public interface RouterCallback {
    void notFound(Context context, Uri uri);

    boolean beforeOpen(Context context, Uri uri);

    void afterOpen(Context context, Uri uri);

    void error(Context context, Uri uri, Throwable e);
}
