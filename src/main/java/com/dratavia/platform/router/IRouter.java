/*
 * Contract a navigation engine implements so NavRouter can hand off opening pages to it;
 * returnEngine exposes the wrapped engine object of type T.
 */
package com.dratavia.platform.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public interface IRouter<T> {

    T returnEngine();

    void openWeb(Context context, String path);

    void openPage(Context context, Uri uri);

    void openPageForResult(Activity context, Uri uri, int requestCode, Bundle bundle);
}
