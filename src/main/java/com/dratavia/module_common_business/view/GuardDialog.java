/*
 * Shows a confirm/cancel dialog that can also hide its whole button row and load an image from a
 * URL into the layout. Settings are kept in fields by setters and read once in onCreate, so they
 * must be set before the first show. The Builder has no build method; its show() creates the
 * dialog through the one-argument constructor, which uses the platform default dialog theme rather
 * than CustomDialogStyle.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dratavia.module_common_business.R;

/**
 * 对话框
 */

public class GuardDialog extends Dialog {
    private String title;
    private boolean noOptions;
    private String content;
    private String imgUrl;
    /**
     * Passed to Glide in onCreate; every constructor sets it, the content constructor through the
     * themed one.
     */
    private Context mContext;
    private boolean isSingle;
    private String cancelStr = "取消";
    private String ensureStr = "确认";
    private int layoutId = -1;
    GuardDialog.OnEnsureListener mOnEnsureListener;
    GuardDialog.OnCancelListener mOnCancelListener;
    TextView txtEnsure;
    TextView txtCancel;
    TextView txtContent;
    ImageView imgContent;
    private TextView txtTitle;


    public void setOnCancelListener(@Nullable String string, GuardDialog.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        this.cancelStr = string;
    }

    public void setOnEnsureListener(@Nullable String string, GuardDialog.OnEnsureListener onEnsureListener) {
        mOnEnsureListener = onEnsureListener;
        this.ensureStr = string;
    }

    public GuardDialog(@NonNull Context context, String content) {
        this(context, R.style.CustomDialogStyle);
        this.content = content;
    }


    /**
     * Uses the default dialog theme instead of CustomDialogStyle; Builder.show() goes through this
     * constructor.
     */
    public GuardDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public GuardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    public void setNoOptions(boolean noOptions) {
        this.noOptions = noOptions;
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
        imgContent = findViewById(R.id.img_intro);
        Window window = getWindow();
        // Color 0 is transparent, so only the layout's own background shows; unlike the other
        // dialogs the window size is left to the theme.
        window.setBackgroundDrawable(new ColorDrawable(0));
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

        if (isSingle) {
            txtCancel.setVisibility(View.GONE);
        }
        // Null or empty labels keep the layout's text, e.g. a listener set with a null label
        // leaves the XML caption on the button.
        if (!TextUtils.isEmpty(ensureStr)) {
            txtEnsure.setText(ensureStr);

        }
        if (!TextUtils.isEmpty(cancelStr)) {
            txtCancel.setText(cancelStr);
        }

        // An empty message leaves txt_content as the layout defines it rather than hiding it.
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        // Hides the whole button container; the divider becomes INVISIBLE, not GONE, so its space
        // stays reserved.
        if (noOptions) {
            findViewById(R.id.ll_option).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        }
        // The image loads asynchronously: default_bg shows until it arrives, and centerCrop fills
        // img_intro, cropping whatever overflows. With an empty URL the view keeps the layout's
        // image.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext)
                    .load(imgUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg).centerCrop())
                    .into(imgContent);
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
     * Collects settings across chained calls; show() creates and shows a new GuardDialog each
     * time. Its ensure default differs from the dialog's, and labels are forwarded only for
     * buttons that have a listener, so a button without one keeps the dialog's field default.
     */
    public static class Builder {

        String title;
        Context mContext;
        String cancelStr = "取消";
        String ensureStr = "确定";
        String content;
        String imgUrl;
        int layoutId = -1;
        GuardDialog.OnEnsureListener mOnEnsureListener;
        GuardDialog.OnCancelListener mOnCancelListener;
        private boolean single;
        private boolean noOption;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * An empty label keeps the builder default, e.g. setOnEnsureListener(null, l) still
         * forwards the builder's ensure default.
         */
        public GuardDialog.Builder setOnEnsureListener(String string, GuardDialog.OnEnsureListener onEnsureListener) {
            mOnEnsureListener = onEnsureListener;
            if (!TextUtils.isEmpty(string)) {
                ensureStr = string;
            }
            return this;
        }

        public GuardDialog.Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }


        public GuardDialog.Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public GuardDialog.Builder setNoOptions(boolean noOption) {
            this.noOption = noOption;
            return this;
        }

        public GuardDialog.Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public GuardDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GuardDialog.Builder setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public GuardDialog.Builder setOnCancelListener(String string, GuardDialog.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            if (!TextUtils.isEmpty(string)) {
                cancelStr = string;
            }
            return this;
        }

        /**
         * The dialog is not returned, so the caller cannot dismiss it from code. The single,
         * noOptions and image settings are copied even when unset, with false and null meaning
         * off.
         */
        public void show() {
            GuardDialog gtDialog = new GuardDialog(mContext);
            gtDialog.setContent(content);
            gtDialog.setTitle(title);
            gtDialog.setLayoutId(layoutId);
            gtDialog.setSingle(single);
            gtDialog.setNoOptions(noOption);
            gtDialog.setImgUrl(imgUrl);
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
