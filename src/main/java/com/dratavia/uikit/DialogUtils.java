/*
 * Singleton that owns at most one loading Dialog. showLoadingDialog dismisses any current dialog,
 * then builds a new one from the loading layout with the message and shows it. dismiss may be
 * called at any time.
 */
package com.dratavia.uikit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The one loading dialog of the app: each show replaces the previous one.
 */
public class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();
    private Dialog mLoadingDialog;

    public static DialogUtils getInstants() {
        return INSTANCE;
    }

    public void showLoadingDialog(Context context, String msg, boolean cancelable) {
        dismiss();
        mLoadingDialog = new Dialog(context, R.style.CustomDialogStyle);
        View view = View.inflate(context, R.layout.dialog_loading_uikit, null);
        ((TextView) view.findViewById(R.id.txt_loading_msg)).setText(msg);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    public Dialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so getLoadingDialog returns null after any
        // dismiss.
        mLoadingDialog = null;
    }
}
