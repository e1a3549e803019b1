/*
 * Wraps a subclass layout in a pull-to-refresh container with an overlay for error and empty
 * states, listens for bus events while its view exists, and runs requests that are disposed when
 * the fragment is destroyed. onCreateView builds the view tree with initContentView and then
 * initErrorDisplay, and onViewCreated calls initView, initData and possibly onFirstView.
 * setUserVisibleHint, onHiddenChanged, onResume and onPause all report to onUserVisible.
 * onFirstView runs at most once per instance: either when the view is created while visible, or
 * when the fragment becomes visible after that. The view-building steps rely on mActivityCtx,
 * which onAttach sets.
 */
package com.dratavia.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.platform.cache.CacheUtil;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;
import com.dratavia.platform.network.BaseSubscriber;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseFragment extends Fragment implements RxBusHelper.OnEventListener<BaseEvent>,  OnRefreshListener {
    /**
     * Holds the bus subscription. onDestroyView clears it so the next onCreateView can subscribe
     * again without a duplicate, and onDestroy disposes it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Request subscriptions are disposed only in onDestroy, so they outlive a destroyed and
     * recreated view.
     */
    public CompositeDisposable mRequestComposite = new CompositeDisposable();
    public Context mActivityCtx;

    private boolean isViewCreated = false;
    private boolean isFirstView = true;

    private SmartRefreshLayout mSmartRefreshLayout;

    private FrameLayout mWrapperFrameLayout;

    protected View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom density before any layout is inflated.
        DisplayUtil.setCustomDensity(getActivity(), getActivity()
                .getApplication());
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Clear, not dispose, keeps the container usable for the subscription added in a later
        // onCreateView.
        compositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        compositeDisposable.dispose();
        mRequestComposite.dispose();
    }

    public boolean isFirstView() {
        return isFirstView;
    }

    public boolean isViewCreated() {
        return isViewCreated;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager the hint may arrive before the view exists; isViewCreated is then false, and
        // onViewCreated makes the first-view call instead.
        if (isViewCreated && isFirstView && isVisibleToUser) {
            onFirstView();
            isFirstView = false;
        }
        if (isViewCreated) {
            onUserVisible(isVisibleToUser);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivityCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivityCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initErrorDisplay adds its overlay to the wrapper that initContentView
        // creates. The refresh layout is built once per instance and returned again on later
        // calls.
        initContentView();
        initErrorDisplay();
        mCacheUtil = CacheUtil.get(getContext());
        // Delivers BaseEvent posts on the main thread to onEvent and onError.
        RxBusHelper.doOnMainThread(BaseEvent.class,compositeDisposable,this);
        return mSmartRefreshLayout;
    }

    public void startRequest(Flowable dispose, BaseSubscriber baseSubscriber) {
        // Work runs on the io scheduler and results arrive on the main thread. The cast assumes
        // the subscriber returned by subscribeWith is a Disposable.
        mRequestComposite.add((Disposable)dispose.unsubscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(baseSubscriber));
    }

    public abstract int getLayoutId();
    private FrameLayout flEmpt;

    private View mErrorView;

    private View mEmptyView;

    public CacheUtil mCacheUtil;

    void initErrorDisplay(){
        //init empty layout and views and add to wrapper layout
        if(null != flEmpt)mWrapperFrameLayout.removeView(flEmpt);
        flEmpt = new FrameLayout(mActivityCtx);
        flEmpt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flEmpt.setBackgroundColor(ContextCompat.getColor(mActivityCtx,R.color.color_white));
        // Added after mainView, so the overlay draws on top of the content.
        mWrapperFrameLayout.addView(flEmpt);
        //调整布局
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER;

        mErrorView = LayoutInflater.from(mActivityCtx).inflate(com.dratavia.uikit.R.layout.status_view_layout_error, null);
        mEmptyView = LayoutInflater.from(mActivityCtx).inflate(com.dratavia.uikit.R.layout.status_view_layout_empty, null);
        flEmpt.addView(mErrorView,mLayoutParams);
        flEmpt.addView(mEmptyView,mLayoutParams);

        // Tapping the error view calls doRefreshContent, which subclasses override to reload.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRefreshContent();
            }
        });

        //默认显示成功布局
        showLayoutContent();

    }
    private void initContentView(){
        if(null == mSmartRefreshLayout){
            mSmartRefreshLayout = new SmartRefreshLayout(mActivityCtx);
            mSmartRefreshLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mWrapperFrameLayout = new FrameLayout(mActivityCtx);
            mWrapperFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Inflated with no parent, so the layout root's own layout params are not applied.
            mainView = LayoutInflater.from(mActivityCtx).inflate(getLayoutId(),null);
            mSmartRefreshLayout.setEnableLoadmore(false);
            mSmartRefreshLayout.addView(mWrapperFrameLayout);
            mWrapperFrameLayout.addView(mainView);

            // The listener is attached only when the subclass opts in; the default enableRefresh
            // returns false.
            if(enableRefresh()){
                mSmartRefreshLayout.setOnRefreshListener(this);
            }
            mSmartRefreshLayout.setEnableRefresh(enableRefresh());
        }

    }

    public void showLayoutContent(){
        if(null != flEmpt){
            flEmpt.setVisibility(View.GONE);
        }
    }
    public void showLayoutError(){
        if(null != flEmpt){
            flEmpt.setVisibility(View.VISIBLE);
            if(null != mErrorView)mErrorView.setVisibility(View.VISIBLE);
            if(null != mEmptyView)mEmptyView.setVisibility(View.GONE);

        }

    }
    public void showLayoutEmpty(){
        if(null != flEmpt){
            flEmpt.setVisibility(View.VISIBLE);
            if(null != mErrorView)mErrorView.setVisibility(View.GONE);
            if(null != mEmptyView)mEmptyView.setVisibility(View.VISIBLE);

        }

    }
    /**
     * Shifts the overlay down by 44 dp. Nothing resets the margin, so it stays for later error or
     * empty displays until initErrorDisplay rebuilds the overlay.
     */
    public void showLayoutEmptyTop(){
        if(null != flEmpt){
            flEmpt.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) flEmpt.getLayoutParams();
            flParams.topMargin = DisplayUtil.dip2px(mActivityCtx,44.0F);
            flEmpt.setLayoutParams(flParams);
            if(null != mErrorView)mErrorView.setVisibility(View.GONE);
            if(null != mEmptyView)mEmptyView.setVisibility(View.VISIBLE);

        }

    }
    /*
     * 是否支持下拉刷新
     */
    public boolean enableRefresh() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes mainView, the inflated subclass layout, not the refresh-layout view argument.
        initView(mainView);
        initData();
        // Set only after initData, so a hint change during setup does not trigger the first-view
        // or visibility callbacks.
        isViewCreated = true;

        // The user-visible hint defaults to true outside a pager, so ordinary fragments get
        // onFirstView here.
        if (isFirstView) {
            if (getUserVisibleHint()) {
                onFirstView();
                isFirstView = false;
            }
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onUserVisible(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports only when the fragment is both the visible pager page and not hidden, so
        // resuming an off-screen page reports nothing.
        if (getUserVisibleHint() && !isHidden()) {
            onUserVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            onUserVisible(false);
        }
    }

    /** The fragment came into view (true) or left it (false): pager page, show/hide, resume/pause. */
    public void onUserVisible(boolean isVisible) {
    }

    /** Retry from the error view: back to the content. */
    public void doRefreshContent() {
        showLayoutContent();
    }

    /** The fragment's view; support-fragment 28 lacks this. */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    protected abstract void initView(View view);
    protected abstract void initData();
    protected abstract void onFirstView();

    /**
     * Looks up views in mainView, so it works only after onCreateView has inflated it.
     */
    protected <T extends View> T $(int id) {
        return mainView.findViewById( id );
    }

    @Override
    public void onEvent(BaseEvent event) {
    }
    @Override
    public void onError(ErrorBean errorBean){
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // By default the refresh indicator simply finishes after 1000 ms.
        refreshlayout.finishRefresh(1000);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }
}
