/*
 * Base subscriber for network calls. onNext lets the base class run first, switches the current
 * activity and every BaseLibFragment it hosts to their content layout, then hands the value to the
 * subclass's onResponse. onError turns failures into user feedback: ResultException messages are
 * toasted, and HttpException bodies are parsed for an errorCode. That code selects a login dialog,
 * a login redirect plus a commonlogout bus event, or a toast of errorMessage, while an unknown
 * host shows a network toast. All UI work goes through mContext, so the context given to the
 * constructor decides which branches can reach the screen.
 */
package com.dratavia.module_common_business;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dratavia.basiclib.toast.ToastManager;
import com.dratavia.basiclib.utils.LogUtil;
import com.dratavia.commonlib.utils.GsonUtils;
import com.dratavia.commonservice.network.converter.ResultException;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.network.BaseSubscriber;
import com.dratavia.platform.router.NavRouter;
import com.dratavia.uikit.dialog.MultiChoiceDialog;
import com.sollenia.base.activity.BaseLibActivity;
import com.sollenia.base.activity.BaseLibFragment;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 通用订阅,处理接口相关业务逻辑
 */
public abstract class CommSubscriber<T> extends BaseSubscriber<T> {
    /**
     * Compared against ResultException codes in onError, but its case falls through to default, so
     * it is handled like any other code.
     */
    private static final String ERROR_TOKEN = "aa";

    /**
     * Matched against the errorCode field of an HTTP error body, not the HTTP status; 401 there
     * opens the login dialog.
     */
    public static final int INVALID_LOGIN = 401;
    /**
     * Error-body codes: an expired access token always re-opens login, while an expired refresh
     * token sends only a logged-in user to login.
     */
    private static final int EXPIRED_ACCESS_TOKEN = 100017;
    private static final int EXPIRED_REFRESH_TOKEN = 100018;
    /**
     * Handled exactly like EXPIRED_REFRESH_TOKEN in onError.
     */
    public static final int UNAUTHENTICATION = 999973;

    public CommSubscriber(Context context) {
        super(context);
    }

    public CommSubscriber(Context context, String tips) {
        super(context, tips);
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
        // Only an activity context gets its layouts switched; for any other context onResponse
        // still runs.
        if (mContext instanceof BaseLibActivity) {
            ((BaseLibActivity) mContext).showLayoutContent();
            // Fragments come from the activity's support manager; only BaseLibFragment instances
            // are switched, others are skipped.
            List<Fragment> fragments = ((BaseLibActivity) mContext).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseLibFragment) {
                    ((BaseLibFragment) fragment).showLayoutContent();
                }
            }
        }
       onResponse(t);
    }


    /**
     * Subclasses receive each successful value here, after the layouts have been switched to
     * content.
     */
    protected abstract void onResponse(T t);

    @Override
    public void onError(Throwable t) {
        // When interrupt is set, the dialog is dismissed and the message logged, and both
        // super.onError and all handling below are skipped.
        if (interrupt) {
            progressDialogUtil.dismiss();
            LogUtil.d("CommSubscriber", String.format(
                    "Response content:{ %s }", t.getMessage()));
            return;
        }
        super.onError(t);

        if (t instanceof ResultException) {
            try {
                switch (((ResultException) t).getCode()) {
                    // ERROR_TOKEN shares the default branch: an empty message returns silently,
                    // otherwise it is toasted with the argument 3.
                    case ERROR_TOKEN:
                    default:
                        if (StringUtils.isEmpty(t.getMessage()))
                            return;
                        ToastManager.getInstance(mContext).showToast(t.getMessage(), 3);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (t instanceof HttpException) {
            // Logs the error body object itself; its text is read once in the try below, since a
            // response body can be consumed only once.
            LogUtil.e("HttpException", Objects.requireNonNull(((HttpException) t).response().errorBody()).toString());
            try {
                Response<?> response = ((HttpException) t).response();
                String errorStr = response.errorBody().string();
                JSONObject errorBean = GsonUtils.fromJson2(errorStr, JSONObject.class);
                // errorCode stays 0 when the field is missing, empty or not all digits, which
                // falls to default; e.g. "100017" selects EXPIRED_ACCESS_TOKEN, while "-1" or
                // "abc" leave 0.
                int errorCode = 0;
                if (!TextUtils.isEmpty(errorBean.getString("errorCode")) && TextUtils.isDigitsOnly(errorBean.getString("errorCode"))) {
                    errorCode = Integer.parseInt(errorBean.getString("errorCode"));
                }
                switch (errorCode) {
                    case INVALID_LOGIN:
                        loginWithDialog();
                        break;
                    case EXPIRED_ACCESS_TOKEN://当前会员token过期重新刷新登录
                        // Opens login first, then posts a commonlogout event on the RxBus.
                        refreshLogin();
                        RxBusHelper.post(BaseEvent.withType("commonlogout"));
                        break;
                    case EXPIRED_REFRESH_TOKEN://刷新token过期让用户变成未登录
                        // Only a user still holding a non-empty access token is sent to login and
                        // broadcast; an already logged-out user gets nothing.
                        if (UserInfoHelper.isLogin()) {
                            loginInvalid();
                            RxBusHelper.post(BaseEvent.withType("commonlogout"));
                        }
                        break;
                    case UNAUTHENTICATION:
                        if (UserInfoHelper.isLogin()) {
                            loginInvalid();
                            RxBusHelper.post(BaseEvent.withType("commonlogout"));
                        }

                        break;

                    default:
                        // An empty errorMessage returns silently, and the literal text "null" is
                        // not toasted either.
                        if (StringUtils.isEmpty(errorBean.getString("errorMessage")))
                            return;
                        if (!"null".equals(errorBean.getString("errorMessage")))
                            ToastManager.getInstance(mContext).showToast(errorBean.getString("errorMessage"), 3);
                        break;
                }


            } catch (IOException | RuntimeException e) {
                // An IOException from reading the body, or a runtime error such as a failed parse,
                // is printed and swallowed.
                e.printStackTrace();
            }
        } else if (t instanceof UnknownHostException && mContext instanceof BaseLibActivity) {
            ToastUtils.showShort("刷新失败，请检查网络后重试");
        }
    }

    /**
     * The cancel callback does nothing, and confirm routes to the login page through NavRouter
     * using mContext.
     */
    private void loginWithDialog() {
        new MultiChoiceDialog.Builder(mContext)
                .setTitle("需要体验该功能请先登录")
                .setLayoutId(R.layout.common_multi_dialog)
                .setOnCancelListener("取消", new MultiChoiceDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnEnsureListener("登录", new MultiChoiceDialog.OnEnsureListener() {
                    @Override
                    public void onEnsure() {
                        //登陆页面
                        NavRouter.getInstance().toUri(mContext, "/common/auth/login");
                    }
                }).show();
    }

    /**
     * 登录失效 重新登录
     */
    private void loginInvalid() {
        // Opens the login route before showing the expired-login toast.
        login();
        ToastManager.getInstance(mContext).showToast("登录已过期，请重新登录", 3);
    }

    /**
     * 刷新登录
     */
    private synchronized void refreshLogin() {
        // The lock is this subscriber instance; the body only opens the login route.
        login();
    }

    /**
     * Protected, so a subclass can override it to change the target used by both refreshLogin and
     * loginInvalid.
     */
    protected void login() {
        ARouter.getInstance().build("/common/auth/login").navigation();
    }
}
