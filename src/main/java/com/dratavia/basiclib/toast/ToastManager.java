/*
 * Keeps one ToastManager per application context, rebuilding it when called with a context whose
 * application context differs, and shows every message as a short toast.
 */
package com.dratavia.basiclib.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows the app's short messages; callers pass a type (1 success, 2 information, 3 warning). */
public class ToastManager {
    private static ToastManager sInstance;
    private final Context mContext;

    private ToastManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ToastManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ToastManager(context);
        }
        return sInstance;
    }

    public void showToast(String msg) {
        showToast(msg, 2);
    }

    public void showToast(String msg, int type) {
        // Null or empty messages show nothing; type is accepted, but the toast looks the same for
        // every value.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
