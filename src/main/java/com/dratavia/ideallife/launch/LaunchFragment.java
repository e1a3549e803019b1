/*
 * Shows the cover that sits over the app while it starts, and ends it by posting a
 * LaunchFinishEvent. On the first run for the current guide version it shows a swipeable guide
 * that only the user can end. Otherwise the cover ends when the main web page reports that it is
 * ready, when an advert's countdown finishes, or after a timeout of about 8 seconds. mStatus is
 * the state shared by the timers and EventBus handlers, and hide sets it to finished, unregisters
 * from EventBus and records the guide version.
 */
package com.dratavia.ideallife.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.BarUtils;
import com.google.gson.JsonObject;
import com.dratavia.commonlib.utils.GsonUtils;
import com.dratavia.ideallife.R;
import com.dratavia.ideallife.adapter.ViewPagerAdapter;
import com.dratavia.ideallife.event.MainWebInitedEvent;
import com.dratavia.ideallife.func.model.FullLaunchBean;
import com.dratavia.module_common_business.utils.CommonBusinessUtils;
import com.dratavia.platform.router.NavRouter;
import com.sollenia.base.manager.CallbackManager;
import com.sollenia.base.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 闪屏
 * 引导页与启动广告
 */
public class LaunchFragment extends Fragment {
    private static final String TAG = LaunchFragment.class.getSimpleName();

    private ViewGroup mContainerView;
    private View mRootView;
    private View mAdvLayout;
    private ImageView mAdvImageView;
    private AdvProgressView mAdvProgressView;
    private SharedPreferences mSharedPreferences;

    /**
     * The guide shows whenever the stored value differs from GUIDE_VERSION. A fresh install reads
     * the default -1, and raising GUIDE_VERSION shows the guide once more to every user.
     */
    private final String KEY_GUIDE_VERSION = "GuideVersion";
    private final int GUIDE_VERSION = 1;

    /**
     * mStatus starts at LAUNCH, moves to GUIDE or ADVERTS, and ends at FINISHED. The handlers
     * check it so that late events and timers do nothing once the cover is gone or while a guide
     * or advert owns it.
     */
    private final int STATUS_LAUNCH = 0;
    private final int STATUS_GUIDE = 1;
    private final int STATUS_ADVERTS = 2;
    private final int STATUS_FINISHED = 3;
    private final int STATUS_THUNDER_LOAD = 4;
    private int mStatus = STATUS_LAUNCH;

    /**
     * The guide has one page per entry, and the last index is the page on which a swipe or a tap
     * ends the guide.
     */
    private final int[] pics = {
            R.mipmap.ic_guide_01_ruxin,
            R.mipmap.ic_guide_02_ruxin,
            R.mipmap.ic_guide_03_ruxin,
    };

    ViewPager mGuidePager;
    ViewPagerAdapter adapter;
    List<View> views;
    private boolean mWebStarted = false;
    Button mSkipButton;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and every delayed
     * task in this class runs there.
     */
    private Handler mHandler = new Handler();

    private View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainerView = container;
        // The view is built once per fragment instance and reused if onCreateView runs again. This
        // also keeps EventBus.register from running twice, which EventBus rejects with an
        // exception.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_launch, container, false);
            mRootView.setOnClickListener(mOnClickListener);
            ((ImageView) mRootView.findViewById(R.id.img_bg)).setImageResource(R.drawable.frame_2022_1);

            mGuidePager = mRootView.findViewById(R.id.guide);
            mGuidePager.setVisibility(View.GONE);

            mAdvLayout = mRootView.findViewById(R.id.adv_layout);
            mAdvLayout.setAlpha(0f);
            mAdvImageView = mRootView.findViewById(R.id.img_adv);
            mAdvProgressView = mRootView.findViewById(R.id.progress_adv);
            BarUtils.addMarginTopEqualStatusBarHeight(mAdvProgressView);
            mAdvProgressView.setOnClickListener((v) -> hide());

            mSkipButton = mRootView.findViewById(R.id.skip);
            mSkipButton.setVisibility(View.GONE);
            mSkipButton.setOnClickListener((v) -> hide());
            BarUtils.addMarginTopEqualStatusBarHeight(mSkipButton);

            EventBus.getDefault().register(this);

            mSharedPreferences = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // On a fresh install getInt returns -1, not 1, so the guide is shown and the timeout
            // poll is not started.
            if (GUIDE_VERSION != mSharedPreferences.getInt(KEY_GUIDE_VERSION, -1)) {
                // first start
                showGuide();
            } else {
                waitEvents();
            }
        }
        return mRootView;
    }

    /**
     * Polls first after 300 ms and then every second. count reaches 9 at about 300 + 8×1000 = 8300
     * ms, so a cover still in LAUNCH by then is hidden. In ADVERTS the poll keeps running until
     * the advert timer hides the cover.
     */
    private void waitEvents() {
        mHandler.postDelayed(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                count++;
                // Once finished, nothing is reposted, which ends the poll.
                if (mStatus == STATUS_FINISHED) {

                } else if (mStatus == STATUS_LAUNCH && count > 8) {
                    hide();
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 300);
    }

    public void judgeAdvertisement(String currentTownId) {

    }

    /**
     * Runs on the main thread. mWebStarted is set in any state, which unlocks advert taps, but
     * this handler ends the cover only when no guide or advert is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainWebInitedEvent event) {
        LogUtil.d(TAG, "Launch:: web init success");
        mWebStarted = true;
        if (mStatus != STATUS_LAUNCH && mStatus != STATUS_THUNDER_LOAD) return;
        mHandler.postDelayed(this::hide, 100);
    }

    /**
     * Plays a FullLaunchBean advert at once, without the LAUNCH check or the 2-second lead-in used
     * for event adverts. A tap after the web is ready routes by type. NEWS and SOFT open a virtual
     * web page with the link as a query value, OUTERURL sends {"url": link} to /gt/link, and APPLY
     * opens the mini-app with the advert's URL schemes. Each of these, and any other type, hides
     * the cover 800 ms later; an advert with no link only disables the image.
     */
    public void showAdv(FullLaunchBean.SingleAdvEntity adv) {
        mStatus = STATUS_ADVERTS;
        mAdvImageView.setOnClickListener((v) -> {
            try {
                if (!mWebStarted) return;
                // Disabling the image first blocks repeat taps during the 800 ms before hide.
                mAdvImageView.setEnabled(false);
                if (adv.isNoLink()) return;

                switch (adv.getValue()) {
                    case "NEWS":
                        CommonBusinessUtils.INSTANCE.navigatorVirtualWeb(getContext(), "/infodetail?detail=" + adv.getLinkUrl(), true, true, null);
                        break;
                    case "SOFT":
                        CommonBusinessUtils.INSTANCE.navigatorVirtualWeb(getContext(), "/rich?detailUrl=" + adv.getLinkUrl(), true, true, null);
                        break;
                    case "OUTERURL": {
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", adv.getLinkUrl());
                        NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(getContext(), "/gt/link");
                    }
                    break;
                    case "APPLY":{
                        JsonObject query = new JsonObject();
                        query.addProperty("urlSchemes",adv.getUrlSchemes());
                        CommonBusinessUtils.INSTANCE.openApplet("dratavia://miniapp",query);
                    }break;
                    default:
                        break;
                }
        mHandler.postDelayed(this::hide, 800);
            } catch (Exception e) {

            }

        });
        // Ticks every 20 ms, and showTime is the seconds value × 1000, so a show time of 0 hides
        // on the first tick. timeCount is updated after drawing, so the first frame draws progress
        // 0.
        mHandler.postDelayed(new Runnable() {
            long second = 0, timeCount = 0, startTime = 0;
            int showTime = adv.getShowTime() * 1000;

            @Override
            public void run() {
                try {
                    if (timeCount >= showTime) {
                        hide();
                    } else {
                        // startTime 0 marks the first tick. That tick loads the image from its
                        // local file, lets the ring be tapped only when the advert is skippable,
                        // and fades the layer in over 400 ms.
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                            mAdvImageView.setImageURI(Uri.fromFile(new File(adv.getImgPath())));
                            if (adv.canSkip()) {
                                mAdvProgressView.setText("跳过");
                            }
                            mAdvProgressView.setEnabled(adv.canSkip());
                            mAdvLayout.animate().alpha(1).setDuration(400);
                        }

                        if (!adv.canSkip()) {
                            // A non-skippable advert counts down in whole seconds as (remaining +
                            // 800) / 1000. For 3000 ms this shows 3 until 800 ms, 2 until 1800 ms,
                            // then 1, and 0 in the last 200 ms. The text is reset only when the
                            // number changes.
                            long sec = (showTime - timeCount + 800) / 1000;
                            if (second != sec) {
                                second = sec;
                                mAdvProgressView.setText(String.format(Locale.getDefault(), "%d", second));
                            }
                        }
                        // This is the elapsed fraction, for example 1500 of 3000 ms gives 0.5,
                        // which draws half the ring.
                        mAdvProgressView.setProgress(timeCount * 1f / showTime);
                        timeCount = System.currentTimeMillis() - startTime;
                        mHandler.postDelayed(this, 20);
                    }
                } catch (Exception e) {
                    // Any exception ends the cover rather than leaving it up.
                    e.printStackTrace();
                    hide();
                }
            }
        }, 0);
    }

    /**
     * Receives the bean that LaunchAdverts.show posts, and plays only one while the status is
     * still LAUNCH. Setting ADVERTS at once also stops the web-ready event and the timeout poll
     * from ending the cover during the 2-second lead-in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LaunchAdvertsBean adv) {
        if (mStatus != STATUS_LAUNCH) return;
        mStatus = STATUS_ADVERTS;
        mAdvImageView.setOnClickListener((v) -> {
            try {
                if (!mWebStarted) return;
                mAdvImageView.setEnabled(false);
                if (adv.isNoLink()) return;
                // Instead of navigating, hands the stored params back through the request's
                // callback id.
                CallbackManager.INSTANCE.success(adv.getCallbackId(), adv.getParams());
                mHandler.postDelayed(this::hide, 800);
            } catch (Exception e) {

            }

        });
        mHandler.postDelayed(new Runnable() {
            long second = 0, timeCount = 0, startTime = 0;
            int showTime = adv.getShowTime() * 1000;

            @Override
            public void run() {
                try {
                    if (timeCount >= showTime) {
                        hide();
                    } else {
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                            mAdvImageView.setImageURI(Uri.fromFile(new File(adv.getImgPath())));
                            if (adv.canSkip()) {
                                mAdvProgressView.setText("跳过");
                            }
                            mAdvProgressView.setEnabled(adv.canSkip());
                            mAdvLayout.animate().alpha(1).setDuration(400);

                            // Sent once, when the image first shows.
                            CallbackManager.INSTANCE.progress(adv.getCallbackId(), 100, "SUCCESS", "成功广告加载");
                        }

                        if (!adv.canSkip()) {
                            long sec = (showTime - timeCount + 800) / 1000;
                            if (second != sec) {
                                second = sec;
                                mAdvProgressView.setText(String.format(Locale.getDefault(), "%d", second));
                            }
                        }
                        mAdvProgressView.setProgress(timeCount * 1f / showTime);
                        timeCount = System.currentTimeMillis() - startTime;
                        mHandler.postDelayed(this, 20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hide();
                }
            }
        }, 2000);
    }

    /**
     * Switches to GUIDE at once, so web-ready and advert events are ignored. After 3 seconds it
     * shows the skip button and fills the pager with one full-size image per entry in pics.
     */
    private void showGuide() {
        mStatus = STATUS_GUIDE;
        mHandler.postDelayed(() -> {
            mSkipButton.setVisibility(View.VISIBLE);
            mGuidePager.setVisibility(View.VISIBLE);
            views = new ArrayList<>();

            // 定义一个布局并设置参数
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // 初始化引导图片列表
            for (int i = 0; i < pics.length; i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(mParams);
                iv.setImageResource(pics[i]);
                views.add(iv);
            }

            // 初始化Adapter
            adapter = new ViewPagerAdapter(views, getActivity());
            mGuidePager.setAdapter(adapter);
            // Returns false so the pager still scrolls. On the last page, lifting the finger ends
            // the guide after a leftward move of more than 100 px (down at 500 and up at 350 is a
            // move of 150) or after a move of less than 6 px, which counts as a tap.
            mGuidePager.setOnTouchListener(new View.OnTouchListener() {
                float downX = 0, lastX = 0, disX = 0;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN://记录按下坐标
                            downX = motionEvent.getX();
                            break;
                        case MotionEvent.ACTION_UP://松开手指移动的horizontal距离
                            lastX = motionEvent.getX();
                            disX = Math.abs(lastX - downX);
                            //最后一页向左滑动
                            if (100 < disX && lastX < downX &&
                                    mGuidePager.getCurrentItem() == views.size() - 1) {
                                hide();
                            }

                            //最后一页点击
                            if (disX < 6 &&
                                    mGuidePager.getCurrentItem() == views.size() - 1) {
                                hide();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            mGuidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                //页面滚动的时候回调，参1，当前停留页面，参2支持positionOffset从0-1，0-1，参3代表画素值
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // With three pages this is position 2. The skip button fades out and is
                    // disabled there, and it comes back when a scroll reports an earlier position.
                    if (position + 1 == adapter.getCount()) {//最后一页隐藏跳过按钮
                        mSkipButton.animate().alpha(0).setDuration(300);
                        mSkipButton.setEnabled(false);
                    } else {
                        mSkipButton.animate().alpha(1).setDuration(300);
                        mSkipButton.setEnabled(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                //参数是当前停留的页面，回调到此方法表示当前页面已经变成了这个参数
                @Override
                public void onPageSelected(int position) {
                }
            });
        }, 3000);
    }

    /**
     * Does nothing after the first call, so the cover ends once even though timers, taps and
     * events can all reach this method. Saving the guide version on every exit means the guide
     * shows again only after GUIDE_VERSION changes.
     */
    public void hide() {
        if (mStatus == STATUS_FINISHED) return;
        mStatus = STATUS_FINISHED;
        EventBus.getDefault().unregister(this);
        mSharedPreferences.edit().putInt(KEY_GUIDE_VERSION, GUIDE_VERSION).apply();
        EventBus.getDefault().post(new LaunchFinishEvent());
    }
}
