/*
 * Shows a confirm/cancel dialog with an extra hook that runs after onCreate has filled the views,
 * letting the caller adjust them. Settings are stored by setters and applied once in onCreate, so
 * they must be set before the first show. The Builder does not carry the hook; to use it, call
 * build(), set the hook on the returned dialog, then show it.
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
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dratavia.uikit.R;

/**
 * 对话框
 */

public class PrivacyDialog extends Dialog {
    private String title;
    private String content;
    TextView txtEnsure;
    TextView txtCancel;
    TextView txtContent;
    OnEnsureListener mOnEnsureListener;
    OnCancelListener mOnCancelListener;
    /**
     * Called once from onCreate after the views are bound and their texts set, so it can override
     * them. It takes no arguments, so the listener must reach the views itself, for instance
     * through this dialog's findViewById.
     */
    OnDialogCreatViewListener mOndialogCreateViewListener;
    private boolean isSingle;
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    /**
     * -1 selects dialog_title_content; a custom layout needs btn_ensure, btn_cancel, txt_content
     * and txt_title.
     */
    private int layoutId = -1;

    private TextView txtTitle;


    public void setmOndialogCreateViewListener(OnDialogCreatViewListener mOndialogCreateViewListener) {
        this.mOndialogCreateViewListener = mOndialogCreateViewListener;
    }

    /**
     * Stores the label even when null or empty; onCreate then keeps the layout's own text for the
     * button.
     */
    public void setOnCancelListener(@Nullable String string, OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        this.cancelStr = string;
    }

    public void setOnEnsureListener(@Nullable String string, OnEnsureListener onEnsureListener) {
        mOnEnsureListener = onEnsureListener;
        this.ensureStr = string;
    }

    public PrivacyDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }


    public PrivacyDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
        this.cancelStr = "取消";
        this.ensureStr = "确认";
        this.layoutId = -1;
    }

    public PrivacyDialog(@NonNull Context context, @StyleRes int themeResId) {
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
        if (!TextUtils.isEmpty(ensureStr)) {
            txtEnsure.setText(ensureStr);

        }
        if (!TextUtils.isEmpty(cancelStr)) {
            txtCancel.setText(cancelStr);
        }

        // Visibility is set both ways, so a custom layout that hides txt_content by default still
        // shows it when a message exists.
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
            txtContent.setVisibility(View.VISIBLE);
        } else {
            txtContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        // Runs after all texts and visibilities are applied, so its changes win; it runs before
        // the transparent background is set.
        if (mOndialogCreateViewListener != null) {
            mOndialogCreateViewListener.onCreate();
        }

        Window window = getWindow();
        // Color 0 is transparent; unlike GTDialog the window size is not changed, so the theme
        // decides it.
        window.setBackgroundDrawable(new ColorDrawable(0));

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

    public interface OnDialogCreatViewListener {
        void onCreate();
    }

    /**
     * Creates a new PrivacyDialog per build or show call. Labels are forwarded only for buttons
     * with a listener, and the builder's ensure default differs from the dialog's.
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

        /**
         * An empty label keeps the builder default, e.g. setOnCancelListener("", l) forwards the
         * builder's cancel default.
         */
        public Builder setOnCancelListener(String string, OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(string)) {
                cancelStr = string;
            }
            return this;
        }

        /**
         * Returns an unshown dialog, which is where the create hook can be attached before show().
         */
        public PrivacyDialog build() {
            PrivacyDialog gtDialog = new PrivacyDialog(mContext);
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
         * Shows the dialog at once without returning it, so the caller cannot attach a create hook
         * or dismiss it later.
         */
        public void show() {
            PrivacyDialog gtDialog = new PrivacyDialog(mContext);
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
