/*
 * Confirm/cancel dialog showing an optional title and message with one or two buttons. Its setters
 * only store fields, and onCreate reads them when it builds the views, so they must be called
 * before the dialog is first shown. Each button dismisses the dialog first and then calls its
 * listener, if one is set. The nested Builder collects the same settings, and its show() creates,
 * configures and shows a new dialog in one call.
 */
package com.dratavia.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratavia.uikit.R;

public class MultiChoiceDialog extends Dialog {
    private String content;
    private String title;
    private boolean isSingle;
    TextView txtEnsure;
    TextView txtCancel;
    TextView txtContent;
    /**
     * Default button labels, kept when no label is supplied through the listener setters.
     */
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    /**
     * -1 means "use R.layout.dialog_title_content"; any other value is used as the layout
     * resource.
     */
    private int layoutId = -1;
    private TextView txtTitle;

    public MultiChoiceDialog(Context context) {
        super(context);
    }

    public MultiChoiceDialog(Context context, int theme) {
        super(context, theme);
    }
    OnCancelListener mOnCancelListener;


    /**
     * The label replaces the default even when it is null or empty; onCreate then skips setText
     * and leaves the layout's own button text.
     */
    public void setOnCancelListener(String cancelStr, OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        this.cancelStr = cancelStr;
    }

    OnEnsureListener mOnEnsureListener;

    public void setOnEnsureListener(String ensureStr, OnEnsureListener onEnsureListener) {
        mOnEnsureListener = onEnsureListener;
        this.ensureStr = ensureStr;
    }

    /**
     * Only this constructor applies CustomDialogStyle; Builder.show() uses the one-argument
     * constructor and so the platform default theme.
     */
    public MultiChoiceDialog(Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }

    /**
     * Only stores the text for txt_title; it does not call Dialog's own window-title setters.
     */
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
        // A custom layout must contain TextViews with ids btn_ensure, btn_cancel, txt_content and
        // txt_title, because the click wiring and setText calls below use them without null
        // checks.
        int resId = layoutId == -1 ? R.layout.dialog_title_content : layoutId;
        setContentView(resId);
        txtEnsure = ((TextView) findViewById(R.id.btn_ensure));
        txtCancel = ((TextView) findViewById(R.id.btn_cancel));
        txtContent = ((TextView) findViewById(R.id.txt_content));
        txtTitle = ((TextView) findViewById(R.id.txt_title));
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback, so with no listener the button just
                // closes the dialog.
                dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });
        txtEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnEnsureListener != null) {
                    mOnEnsureListener.onEnsure();
                }
            }
        });
        // GONE removes the cancel button from layout entirely, leaving only the ensure button.
        if (isSingle) {
            txtCancel.setVisibility(View.GONE);
        }
        // Null or empty strings leave whatever text the layout already defines.
        if (!TextUtils.isEmpty(ensureStr)) {
            txtEnsure.setText(ensureStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            txtCancel.setText(cancelStr);
        }
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }

    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnEnsureListener {
        void onEnsure();
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Holds its own copies of the settings and defaults; each show() call builds a fresh dialog
     * from them.
     */
    public static class Builder {
        String content;
        String title;
        private boolean single;
        String cancelStr = "取消";
        String ensureStr = "确定";
        int layoutId = -1;
        Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        OnCancelListener mOnCancelListener;
        OnEnsureListener mOnEnsureListener;

        /**
         * An empty or null label keeps the Builder's current label instead of clearing it.
         */
        public Builder setOnEnsureListener(String ensureStr, OnEnsureListener onEnsureListener) {
            mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(ensureStr)) {
                this.ensureStr = ensureStr;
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

        public Builder setOnCancelListener(String cancelStr, OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(cancelStr)) {
                this.cancelStr = cancelStr;
            }
            return this;
        }

        /**
         * Settings are copied into the dialog before show(), so they are in place when onCreate
         * runs.
         */
        public void show() {
            MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog(mContext);
            multiChoiceDialog.setContent(content);
            multiChoiceDialog.setTitle(title);
            multiChoiceDialog.setLayoutId(layoutId);
            multiChoiceDialog.setSingle(single);
            // A label is passed only together with a non-null listener. Example:
            // setOnCancelListener("Close", null) stores "Close" here, but it is never forwarded,
            // so the dialog shows its own default cancel label.
            if (mOnCancelListener != null) {
                multiChoiceDialog.setOnCancelListener(cancelStr, mOnCancelListener);
            }
            if (mOnEnsureListener != null) {
                multiChoiceDialog.setOnEnsureListener(ensureStr, mOnEnsureListener);
            }
            multiChoiceDialog.show();
        }


    }
}
