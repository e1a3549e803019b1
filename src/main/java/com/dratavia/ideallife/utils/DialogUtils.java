/*
 * Shows short centred tip dialogs that close themselves after a number of seconds, and also builds
 * a loading dialog and a confirm/cancel dialog. The overloads turn string resource ids into text
 * and fill in a default of 1 second for showMsgCenter and 2 seconds for showIntercomMsgCenter and
 * the TwoSec variants. Each timed dialog runs an AsyncTask: the background step waits out the
 * time, and completion dismisses the dialog on the UI thread. Only the intercom dialogs share the
 * static dialog field, so a new one closes the one before it and dismissDialog can reach it.
 */
package com.dratavia.ideallife.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dratavia.ideallife.R;

public class DialogUtils {

    public static final String TAG = "DialogUtils";
    /**
     * Holds the current intercom dialog. showMsgCenter uses its own local dialog, so dismissDialog
     * does not affect those dialogs.
     */
    private static AlertDialog dialog = null;

    public static void showMsgCenter(Context contexts, String txt) {
        showMsgCenter(contexts, txt, 1);
    }

    public static void showMsgCenter(Context contexts, int txts) {
        showMsgCenter(contexts, txts, 1);
    }

    public static void showMsgCenterTwoSec(Context contexts, int txts) {
        showMsgCenter(contexts, txts, 2);
    }

    public static void showMsgCenterTwoSec(Context contexts, String txt) {
        showMsgCenter(contexts, txt, 2);
    }

    public static void showMsgCenter(Context contexts, int txts, int tipsN) {
        showMsgCenter(contexts, contexts.getResources().getString(txts), tipsN);
    }

    public static void showIntercomMsgCenter(Context contexts, int txts) {
        showIntercomMsgCenter(contexts, txts, 2);
    }

    public static void showIntercomMsgCenter(Context contexts, int txts, int tipsN) {
        showIntercomMsgCenter(contexts, contexts.getResources().getString(txts), tipsN);
    }

    /**
     * Each call creates its own dialog, so several of these tips can be on screen at once.
     */
    public static void showMsgCenter(Context contexts, String txt, int tipsN) {
        final View view = View.inflate(contexts, R.layout.ui_dialog_1, null);
        final TextView tvTip = (TextView) view.findViewById(R.id.dialogTips);
        tvTip.setText(txt);
        final AlertDialog dialog = new AlertDialog.Builder(contexts).create();
        final int showSeconds = tipsN;
        new AsyncTask<Void, Void, Void>() {
            long startShowTime = -1;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the wait starts. setContentView comes after show
                // because showing an AlertDialog installs its default layout, which would replace
                // a view set earlier.
                dialog.show();
                dialog.setContentView(view);
                startShowTime = System.currentTimeMillis();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Spins on the background thread until tipsN seconds have passed since the dialog
                // was shown. For example, tipsN 2 waits 2000 ms, and 0 or less ends at once.
                while ((System.currentTimeMillis() - startShowTime) < showSeconds * 1000) {
                    // 延时过程
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        }.execute();
    }

    public static void dismissDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showIntercomMsgCenter(Context contexts, String txt, int tipsN) {
        final View view = View.inflate(contexts, R.layout.ui_intercom_dialog, null);
        final TextView tvTip = (TextView) view.findViewById(R.id.dialogTips);
        tvTip.setText(txt);
        // Closing any intercom dialog still showing keeps only one intercom tip on screen.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(contexts, R.style.DialogStyle).create();
        final int showSeconds = tipsN;
        new AsyncTask<Void, Void, Void>() {
            long startShowTime = -1;

            @Override
            protected void onPreExecute() {
                dialog.show();
                dialog.setContentView(view);
                startShowTime = System.currentTimeMillis();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                while ((System.currentTimeMillis() - startShowTime) < showSeconds * 1000) {
                    // 延时过程
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // The static field is read when this runs, so it dismisses whichever intercom
                // dialog is current at that moment.
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * 加载中提示框
     */
    public static ProgressDialog getLoadingProgressDialog(Context c) {
        // Returned unshown, so the caller shows and dismisses it. Touching outside the dialog does
        // not close it.
        ProgressDialog progressDialog = new ProgressDialog(c, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * 确定、取消选项的提示对话框
     */
    public static void createDialog(Context context, int msgId) {
        // Both buttons have empty handlers, so either one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(msgId);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
        builder.setCancelable(true);
    }
}
