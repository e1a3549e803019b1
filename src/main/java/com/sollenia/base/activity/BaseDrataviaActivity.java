/*
 * Adds app behaviour on top of BaseLibActivity through its package-private hooks: titleBarListener
 * sends the back button to onClick, and wrapContent puts the subclass layout inside a
 * SmartRefreshLayout when enableRefresh() is true. Back navigation runs doPageBack() before the
 * default back handling, finish() records an intentional close, and onResume tells later resumes
 * apart through onResumeAgain(). The title-bar setters reveal the bar first, and the file-chooser
 * callbacks are only held here for subclasses.
 */
package com.sollenia.base.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenia.base.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The app's usual screen: BaseLibActivity plus the title bar's back/close handling, optional
 * pull-to-refresh around the content, permissions, the WebView file-chooser callbacks, and a
 * record of whether the screen was finished on purpose.
 */
public abstract class BaseDrataviaActivity extends BaseLibActivity implements View.OnClickListener, OnRefreshListener {
    /** Request code of the WebView file chooser, as its subclasses start it. */
    public static final int FILECHOOSER_RESULTCODE = 120;
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /** True once finish() ran: the screen closed for real rather than being sent back. */
    public boolean isMannualFinish = false;
    private boolean mResumedOnce = false;
    private RxPermissions mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, which builds the content and runs initView and
        // initData, so enableTransParent() runs before any subclass field set there.
        if (enableTransParent()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    View.OnClickListener titleBarListener() {
        // Returning this sends the back button to onClick below, which maps it to onBackPressed.
        return this;
    }

    @Override
    View wrapContent(View mainView) {
        // This runs from inside BaseLibActivity.onCreate, so enableRefresh() must answer without
        // any state that is prepared in initView.
        if (!enableRefresh()) {
            return mainView;
        }
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(this);
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only pull-down refresh is enabled; onRefresh goes to this activity, whose default just
        // closes the indicator.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.addView(mainView);
        return refreshLayout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_top_left) {
            // Other clicks routed here are ignored unless a subclass overrides onClick.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // doPageBack runs only on this path; the close button and direct finish() calls skip it.
        doPageBack();
        super.onBackPressed();
    }

    /** Runs when the user backs out of the screen, before it closes. */
    protected void doPageBack() {
    }

    @Override
    public void finish() {
        // The flag is set on every finish() call, including the close button's, and is never reset
        // to false.
        isMannualFinish = true;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is false on the first resume right after onCreate, so onResumeAgain() fires
        // only when the user returns to the screen.
        if (mResumedOnce) {
            onResumeAgain();
        }
        mResumedOnce = true;
    }

    /** Every resume but the first. */
    protected void onResumeAgain() {
    }

    public void setTitleText(String title) {
        // mTitleView and mTitleBar are assigned in BaseLibActivity.onCreate, so these setters need
        // super.onCreate to have run first.
        showTitleBar();
        mTitleView.setText(title);
    }

    public String getTitleText() {
        return mTitleView.getText().toString();
    }

    public void setTitleBarColor(int colorRes) {
        showTitleBar();
        // colorRes is a color resource id, not a color value.
        mTitleBar.setBackgroundColor(ContextCompat.getColor(this, colorRes));
    }

    /** A close button in the title bar that ends the screen. */
    public void showClose() {
        showTitleBar();
        // Activity-wide findViewById, which reaches the title bar inside mRootView.
        View close = findViewById(R.id.base_top_close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> finish());
    }

    public boolean enableRefresh() {
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The default handler only closes the refresh indicator after 1000 ms.
        refreshlayout.finishRefresh(1000);
    }

    /** True makes the window background transparent (screens that slide over another). */
    public boolean enableTransParent() {
        return false;
    }

    /** The screen's root view, a child of the window's content FrameLayout. */
    public View getRealContenView() {
        return mRootView;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null) {
            // With nothing focused, the decor view's token is used, which still identifies this
            // window.
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    public RxPermissions getPermissions() {
        // Created lazily on first use and reused for the life of this activity.
        if (mPermissions == null) {
            mPermissions = new RxPermissions(this);
        }
        return mPermissions;
    }

    public ValueCallback<Uri> getMUploadMessage() {
        return mUploadMessage;
    }

    public void setMUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getMUploadCallbackAboveL() {
        return mUploadCallbackAboveL;
    }

    public void setMUploadCallbackAboveL(ValueCallback<Uri[]> uploadCallbackAboveL) {
        mUploadCallbackAboveL = uploadCallbackAboveL;
    }
}
