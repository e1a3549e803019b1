/*
 * Draws a round countdown button with four layers: a translucent dark disc, a faint white ring, a
 * bright white arc that sweeps clockwise from twelve o'clock, and a centred label. Callers set the
 * label with setText and drive the arc with setProgress, a fraction from 0 to 1. Each draw derives
 * every size, stroke and text height from the smaller of the view's width and height, so the
 * button scales with its layout.
 */
package com.dratavia.ideallife.launch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片进度条
 *
 */
public class AdvProgressView extends View {
    protected static final String TAG = AdvProgressView.class.getSimpleName();

    protected Context mContext;
    protected Handler mHandler;

    protected float mProgress;
    protected Paint mOutCirclePaint;
    protected Paint mProgressPaint;
    protected Paint mBackgroundPaint;
    protected Paint mTextPaint;
    protected String mText = "跳过";

    public AdvProgressView(Context context) {
        super(context);
        init(context);
    }

    public AdvProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AdvProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mHandler = new Handler();
        mProgress = 0f;

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = 0x000000;
        int alpha = 64;
        // (64 << 24) | 0 gives 0x40000000, which is black at 64/255, about 25% opacity.
        mBackgroundPaint.setColor((alpha << 24) | color);

        mOutCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0x80 makes the ring about half-opaque white, dimmer than the progress arc drawn
        // over it.
        mOutCirclePaint.setColor(0x80ffffff);
        mOutCirclePaint.setStyle(Paint.Style.STROKE);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(0xffffffff);
        mProgressPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Example: a 120×100 view gives size 100, r 50 and lineWidth 5, so the circles have radius
        // 47.5 and the stroke stays inside the bounds.
        int size = Math.min(width, height);
        int r = size / 2;
        float centerX = width / 2;
        float centerY = height / 2;

        float lineWidth = r / 10;

        canvas.drawCircle(centerX, centerY, r - lineWidth / 2, mBackgroundPaint);

        mOutCirclePaint.setStrokeWidth(lineWidth);
        canvas.drawCircle(centerX, centerY, r - lineWidth / 2, mOutCirclePaint);

        // The rectangle is inset by half a stroke so that the arc lies exactly on the ring.
        RectF rectF = new RectF(centerX - r + lineWidth / 2,
                centerY - r + lineWidth / 2,
                centerX + r - lineWidth / 2,
                centerY + r - lineWidth / 2);
        // 透明度随进度从 40% 渐变到 100%
        mProgressPaint.setAlpha((int) ((mProgress * 0.6 + 0.4) * 255));
        mProgressPaint.setStrokeWidth(lineWidth);
        // An angle of -90 starts at the top. Progress 0.5 sweeps 180 degrees at alpha
        // (0.5*0.6+0.4)*255, which the cast makes 178.
        canvas.drawArc(rectF, -90, 360 * mProgress, false, mProgressPaint);

        // With r 50 the text is 31.25 px. drawText takes a baseline, so the baseline is lowered by
        // textSize/2.7 (about 11.6 px) to centre the glyphs vertically.
        float textSize = 1.0f * r / 1.6f;
        mTextPaint.setTextSize(textSize);
        canvas.drawText(mText, centerX, centerY + textSize / 2.7f, mTextPaint);
        super.onDraw(canvas);
    }

    /**
     * Does not invalidate, so the new label appears on the next draw, for example after the next
     * setProgress.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        // postInvalidate schedules the redraw from any thread.
        postInvalidate();
    }
}
