// Stand-in for the QQ Connect SDK before 3.5 (com.tencent.tauth): not served here; sign-in is an outside
// service that needs the QQ app, so it never succeeds here. Called members only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_API = 10102;
    /** Answer of an operation that needs the QQ app. */
    private static final int ERROR_NO_QQ = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Sign-in needs the QQ app, which is not installed here: the listener hears an error at once. */
    public int loginServerSide(Activity activity, String scope, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed"));
        return ERROR_NO_QQ;
    }

    /** A result that comes back to the app without a sign-in from QQ counts as cancelled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) return false;
        if (listener != null) listener.onCancel();
        return true;
    }
}
