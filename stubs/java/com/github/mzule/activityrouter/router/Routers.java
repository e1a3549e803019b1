// Stand-in for ActivityRouter 1.2 (com.github.mzule.activityrouter): not served here. Called members only.
package com.github.mzule.activityrouter.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The app declares no route annotations, so the routes are the app's own activities that take the
 * URL (VIEW intent filters in the manifest).
 */
public final class Routers {

    private Routers() {
    }

    /**
     * This never calls the app's RouterCallback; ActivityRouter reports notFound, beforeOpen and
     * afterOpen through it.
     */
    public static boolean open(Context context, String url) {
        if (url == null) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
