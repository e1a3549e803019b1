/*
 * Builds every screen from one frame layout: a title bar, a content area holding the subclass
 * layout (possibly wrapped by a subclass), and an error/empty overlay above it. Two
 * CompositeDisposables hold the event-bus subscription and the startRequest work, and onDestroy
 * disposes both. The package-private hooks titleBarListener and wrapContent are resolved before
 * initView() runs.
 */
package com.sollenia.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.platform.cache.CacheUtil;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;
import com.dratavia.platform.network.BaseSubscriber;
import com.sollenia.base.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen shell: a title bar (hidden until used), the subclass layout, and an empty/error overlay
 * over it. Listens for BaseEvent on the main thread; requests started here end with the screen.
 * onCreate sets the content and runs initView() then initData().
 */
public abstract class BaseLibActivity extends BaseActivity implements RxBusHelper.OnEventListener<BaseEvent> {
    private final CompositeDisposable mEventComposite = new CompositeDisposable();
    private final CompositeDisposable mRequestComposite = new CompositeDisposable();
    public CacheUtil mCacheUtil;
    private Intent mIntentDelegate;

    View mRootView;
    View mTitleBar;
    TextView mTitleView;
    private FrameLayout mStatusLayout;
    private View mErrorView;
    private View mEmptyView;

    protected abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent later replaces this field without calling setIntent, so getIntent() keeps
        // the starting intent while this field follows the newest one.
        mIntentDelegate = getIntent();
        mCacheUtil = CacheUtil.get(this);
        // Inflated without a parent; setContentView below gives it the window's layout params.
        mRootView = LayoutInflater.from(this).inflate(R.layout.base_activity_frame, null);
        mTitleBar = mRootView.findViewById(R.id.base_title_bar);
        mTitleView = mRootView.findViewById(R.id.common_top_title);
        ImageView back = mRootView.findViewById(R.id.common_top_left);
        // The hook is resolved inside super.onCreate, so an override runs before the rest of the
        // subclass's onCreate body.
        back.setOnClickListener(titleBarListener());
        FrameLayout content = mRootView.findViewById(R.id.base_content);
        // content is passed as the parent only to supply layout params; the view is attached after
        // wrapContent.
        View mainView = LayoutInflater.from(this).inflate(getLayoutId(), content, false);
        content.addView(wrapContent(mainView));
        // The overlay is added after the main view, so it draws on top of it in the FrameLayout.
        initStatusLayout(content);
        setContentView(mRootView);
        // Events arrive on the main thread in onEvent and onError until mEventComposite is
        // disposed.
        RxBusHelper.doOnMainThread(BaseEvent.class, mEventComposite, this);
        // Both run after setContentView, so every view of the layout can already be found.
        initView();
        initData();
    }

    /** Listener of the title bar's back button. */
    View.OnClickListener titleBarListener() {
        return v -> onBackPressed();
    }

    /** The view put in the content area for the subclass layout. */
    View wrapContent(View mainView) {
        return mainView;
    }

    private void initStatusLayout(FrameLayout content) {
        mStatusLayout = new FrameLayout(this);
        mStatusLayout.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the visible overlay do not fall through to the content beneath.
        mStatusLayout.setClickable(true);
        content.addView(mStatusLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mErrorView = LayoutInflater.from(this).inflate(com.dratavia.uikit.R.layout.status_view_layout_error, mStatusLayout, false);
        mEmptyView = LayoutInflater.from(this).inflate(com.dratavia.uikit.R.layout.status_view_layout_empty, mStatusLayout, false);
        mStatusLayout.addView(mErrorView, center);
        mStatusLayout.addView(mEmptyView, new FrameLayout.LayoutParams(center));
        // The overlay starts hidden, so the content shows until a subclass calls one of the show
        // methods.
        showLayoutContent();
    }

    public void showLayoutContent() {
        mStatusLayout.setVisibility(View.GONE);
    }

    public void showLayoutError() {
        showStatus(true);
    }

    public void showLayoutEmpty() {
        showStatus(false);
    }

    /** The overlay already sits below the title bar, so this is the empty view as well. */
    public void showLayoutEmptyTop() {
        showStatus(false);
    }

    private void showStatus(boolean error) {
        mStatusLayout.setVisibility(View.VISIBLE);
        // Exactly one of the two views is visible while the overlay is shown.
        mErrorView.setVisibility(error ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(error ? View.GONE : View.VISIBLE);
    }

    void showTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        showTitleBar();
        TextView right = findViewById(R.id.tv_common_top_right);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        // Each call replaces the previous listener of the shared right-hand text view.
        right.setOnClickListener(listener);
    }

    /**
     * Work is subscribed and disposed on the io scheduler and delivered on the main thread;
     * subscribeWith returns baseSubscriber itself, so it must be a Disposable for the cast to
     * hold.
     */
    public void startRequest(Flowable dispose, BaseSubscriber baseSubscriber) {
        // Every request joins mRequestComposite, which is disposed in onDestroy, so results are
        // not delivered after destruction.
        mRequestComposite.add((Disposable) dispose.unsubscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(baseSubscriber));
    }

    /** Looks inside the whole screen, title bar included. */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    /** The latest intent: the starting one, or the one of the last onNewIntent. */
    public Intent getIntentDelegate() {
        return mIntentDelegate;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIntentDelegate = intent;
    }

    @Override
    public void onEvent(BaseEvent event) {
    }

    @Override
    public void onError(ErrorBean errorBean) {
    }

    @Override
    protected void onDestroy() {
        // Both are disposed before super.onDestroy; a disposed CompositeDisposable also disposes
        // anything added to it later, so a startRequest after this point never delivers.
        mEventComposite.dispose();
        mRequestComposite.dispose();
        super.onDestroy();
    }
}
