// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), not served here: the members this app calls.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/** A spinner of twelve spokes that turns while started. */
public class ProgressDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private int mStep;

    public ProgressDrawable() {
        mPaint.setColor(0xffaaaaaa);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void start() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, 12);
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(animation -> {
                mStep = (int) animation.getAnimatedValue() % 12;
                invalidateSelf();
            });
        }
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        int color = mPaint.getColor();
        mPaint.setStrokeWidth(size / 10f);
        canvas.save();
        canvas.translate(b.exactCenterX(), b.exactCenterY());
        canvas.rotate(mStep * 30f);
        for (int i = 0; i < 12; i++) {
            // spokes fade out behind the leading one
            mPaint.setAlpha(Math.max(40, 255 - i * 18) * (color >>> 24) / 255);
            canvas.drawLine(0, -size / 4f, 0, -size / 2f + size / 20f, mPaint);
            canvas.rotate(-30f);
        }
        canvas.restore();
        mPaint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
