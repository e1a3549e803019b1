/*
 * Shows a confirm/cancel dialog whose title, message, button labels, layout and callbacks are kept
 * in fields by setters and written into the views only in onCreate, so every setter must run
 * before the dialog is first shown. The nested Builder collects the same settings and either
 * returns a configured GTDialog or creates and shows one in a single call. The window is made
 * transparent and stretched over the whole screen, leaving the layout to place the visible card.
 */
package com.dratavia.module_common_business.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratavia.uikit.R;

/**
 * 对话框
 */

public class GTDialog extends Dialog {
    private String title;
    private String content;
    TextView txtEnsure;
    TextView txtCancel;
    TextView txtContent;
    OnEnsureListener mOnEnsureListener;
    OnCancelListener mOnCancelListener;
    private boolean isSingle;
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    /**
     * -1 means no custom layout, so onCreate inflates dialog_title_content. Any other value must
     * be a layout holding btn_ensure, btn_cancel, txt_content and txt_title, because onCreate
     * calls methods on all four views without null checks.
     */
    private int layoutId = -1;

    private TextView txtTitle;


    /**
     * The label is stored even when null or empty; in that case onCreate keeps the text the layout
     * already gives the button. A null listener still lets the button close the dialog.
     */
    public void setOnCancelListener(@Nullable String string, OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        this.cancelStr = string;
    }

    public void setOnEnsureListener(@Nullable String string, OnEnsureListener onEnsureListener) {
        mOnEnsureListener = onEnsureListener;
        this.ensureStr = string;
    }

    public GTDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }


    public GTDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
        this.cancelStr = "取消";
        this.ensureStr = "确认";
        this.layoutId = -1;
    }

    public GTDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内容
        setContentView(layoutId == -1 ? R.layout.dialog_title_content : layoutId);
        txtEnsure = findViewById(R.id.btn_ensure);
        txtCancel = findViewById(R.id.btn_cancel);
        txtContent = findViewById(R.id.txt_content);
        txtTitle = findViewById(R.id.txt_title);
        // Each button dismisses the dialog before its optional callback runs, so the listener acts
        // with this dialog already closing.
        txtCancel.setOnClickListener(view -> {
            dismiss();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        });
        txtEnsure.setOnClickListener(view -> {
            dismiss();
            if (mOnEnsureListener != null) {
                mOnEnsureListener.onEnsure();
            }
        });

        // GONE removes the cancel button and its space, leaving only the ensure button.
        if (isSingle) {
            txtCancel.setVisibility(View.GONE);
        }
        // Empty labels fall through and keep the layout's text, e.g. setOnEnsureListener(null, l)
        // leaves btn_ensure showing its XML caption.
        if (!TextUtils.isEmpty(ensureStr)) {
            txtEnsure.setText(ensureStr);

        }
        if (!TextUtils.isEmpty(cancelStr)) {
            txtCancel.setText(cancelStr);
        }

        // A null or empty message hides txt_content entirely, while an empty title below keeps
        // txt_title with its layout text.
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        } else {
            txtContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }

        Window window = getWindow();
        if (window != null) {
            // Color value 0 is fully transparent, so only the layout's own backgrounds are visible
            // instead of the theme's window frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            if (params != null) {
                // 设置大小
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                // With both dimensions filling the screen, the layout root decides where the
                // dialog card sits.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // 设置位置
                params.gravity = Gravity.CENTER;

                window.setAttributes(params);
            }

        }

    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public interface OnEnsureListener {
        void onEnsure();
    }

    public interface OnCancelListener {
        void onCancel();

    }

    /**
     * Each build or show call copies the collected settings into a fresh GTDialog, so one Builder
     * can produce several dialogs. Its default ensure label differs from the dialog's own default,
     * and labels reach the dialog only for buttons that have a listener.
     */
    public static class Builder {

        String title;
        Context mContext;
        String cancelStr = "取消";
        String ensureStr = "确定";
        String content;
        int layoutId = -1;
        OnEnsureListener mOnEnsureListener;
        OnCancelListener mOnCancelListener;
        private boolean single;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * An empty label keeps the builder default instead of overwriting it, e.g.
         * setOnEnsureListener("", l) still forwards the builder's ensure default.
         */
        public Builder setOnEnsureListener(String string, OnEnsureListener onEnsureListener) {
            mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(string)) {
                ensureStr = string;
            }
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }


        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnCancelListener(String string, OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(string)) {
                cancelStr = string;
            }
            return this;
        }

        /**
         * Without a listener a button keeps the dialog's field default label. The returned dialog
         * is not shown, so the caller can still change it before show().
         */
        public GTDialog build() {
            GTDialog gtDialog = new GTDialog(mContext);
            gtDialog.setContent(content);
            gtDialog.setTitle(title);
            gtDialog.setLayoutId(layoutId);
            gtDialog.setSingle(single);
            if (mOnCancelListener != null) {
                gtDialog.setOnCancelListener(cancelStr, mOnCancelListener);
            }
            if (mOnEnsureListener != null) {
                gtDialog.setOnEnsureListener(ensureStr, mOnEnsureListener);
            }
            return gtDialog;
        }

        /**
         * Same setup as build(), but the dialog is shown at once and not returned, so the caller
         * cannot dismiss or adjust it later.
         */
        public void show() {
            GTDialog gtDialog = new GTDialog(mContext);
            gtDialog.setContent(content);
            gtDialog.setTitle(title);
            gtDialog.setLayoutId(layoutId);
            gtDialog.setSingle(single);
            if (mOnCancelListener != null) {
                gtDialog.setOnCancelListener(cancelStr, mOnCancelListener);
            }
            if (mOnEnsureListener != null) {
                gtDialog.setOnEnsureListener(ensureStr, mOnEnsureListener);
            }
            gtDialog.show();
        }
    }
}
