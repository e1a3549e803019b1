/*
 * White footer view holding an 18 by 18 spinner and a text label, both centred and both hidden at
 * first. loadProcessing hides the text and starts the spinner. loadComplete waits half a second,
 * then stops the spinner, shows the text and hides the whole footer. setLoadMoreText sets the
 * label that completion shows.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

class LoadMoreFooter extends FrameLayout {

    ImageView mCircleProgressBar;
    ProgressDrawable mProgressDrawable;
    TextView mTextView;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public void setLoadMoreText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    private void Init(Context context) {
        setBackgroundColor(Color.WHITE);
        mCircleProgressBar = new ImageView(context);
        mTextView = new TextView(context);
        mCircleProgressBar.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 18), DisplayUtil.dip2px(context, 18), Gravity.CENTER));
        // Linear interpolation keeps the fallback rotation in loadProcessing at a steady speed.
        mCircleProgressBar.animate().setInterpolator(new LinearInterpolator());
        mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(0xff666666);
        mCircleProgressBar.setImageDrawable(mProgressDrawable);
        mTextView.setText("");
        mTextView.setTextSize(14);
        mTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTextView.setTextColor(0xffa0a0a0);
        // Both children start hidden, so the footer shows nothing until loadProcessing or
        // loadComplete runs.
        mCircleProgressBar.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        // The spinner is added last, so it draws above the text where both share the centre.
        addView(mTextView);
        addView(mCircleProgressBar);
    }

    // 加载完成
    public void loadComplete() {
        // The no-argument Handler posts to the calling thread's Looper, so this must be called on
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDrawable != null) {
                    mProgressDrawable.stop();
                } else {
                    mCircleProgressBar.animate().rotation(0).setDuration(300);
                }
                // The whole footer is hidden, so the text made visible next only appears once the
                // footer itself is made visible again.
                setVisibility(GONE);
                mCircleProgressBar.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
            }
        }, 500);
    }

    public void loadProcessing() {
        mTextView.setVisibility(GONE);
        mCircleProgressBar.setVisibility(VISIBLE);
        if (mProgressDrawable != null) {
            mProgressDrawable.start();
        } else {
            // Fallback spin: 36000 degrees over 100000 ms is 100 turns, one turn per second.
            mCircleProgressBar.animate().rotation(36000).setDuration(100000);
        }
    }
}
