/*
 * Base RxJava subscriber for network calls that shows a loading dialog while a request runs and
 * closes it on error or completion. onStart opens a non-cancelable dialog with the tips text,
 * onNext only logs the item, onError closes the dialog, shows a toast for HTTP failures and logs
 * the message, and onComplete closes the dialog. The interrupt flag, set before subscribing,
 * suppresses the dialog in onStart and the whole of onError.
 */
package com.dratavia.platform.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dratavia.basiclib.toast.ToastManager;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.platform.network.exception.ResultException;
import com.dratavia.uikit.DialogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

import retrofit2.HttpException;

public abstract class BaseSubscriber<T> extends DisposableSubscriber<T> {
    public Context mContext;
    public DialogUtils progressDialogUtil;
    /**
     * Default dialog text; passing an empty tips to the second constructor shows no dialog at all.
     */
    String tips = "正在加载中";
    public boolean interrupt = false;//中断请求处理
    private final String TAG = getClass().getSimpleName();

    public BaseSubscriber(Context context) {
        this.mContext = context;
        this.progressDialogUtil = DialogUtils.getInstants();
    }

    public BaseSubscriber(Context mContext, String tips) {
        this.mContext = mContext;
        this.tips = tips;
        progressDialogUtil = DialogUtils.getInstants();
    }

    /**
     * 是否打断请求响应
     */
    public BaseSubscriber setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
        return this;
    }

    @Override
    public void onNext(T t) {
        LogUtil.d(TAG, String.format("Response content:{ %s }", t.toString()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (interrupt) return;
        if (!TextUtils.isEmpty(tips)) {

            try {
                progressDialogUtil.showLoadingDialog(mContext, tips, false);
                progressDialogUtil.getLoadingDialog().setCancelable(false);
            } catch (WindowManager.BadTokenException ex) {
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onError(Throwable t) {
        if (interrupt) return;
        progressDialogUtil.dismiss();
        if (!(t instanceof ResultException) && t instanceof HttpException) {
            ToastManager.getInstance(mContext).showToast("无法连接到服务器",3);
        }
        LogUtil.d(TAG, String.format("Response content:{ %s }", t.getMessage()));
    }

    @Override
    public void onComplete() {
        if (progressDialogUtil != null) {
            progressDialogUtil.dismiss();
        }
    }
}
