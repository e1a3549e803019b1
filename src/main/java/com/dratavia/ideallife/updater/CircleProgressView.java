/*
 * A custom View that draws a circular progress indicator. It draws a faint full ring as the track,
 * then an arc that starts at twelve o'clock and grows clockwise with progress, then the percentage
 * as text in the centre. setProgress stores a fraction and calls postInvalidate, so onDraw redraws
 * everything at sizes taken from the current view dimensions.
 */
package com.dratavia.ideallife.updater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	protected static final String TAG = CircleProgressView.class.getSimpleName();
	protected Context mContext;
	protected Handler mHandler;

	protected Paint mProgressPaint;
	protected Paint mOutCirclePaint;
	protected Paint mTextPaint;

	/**
	 * Progress as a fraction, where 1.0 is full; onDraw scales it by 360 for the sweep and by 100
	 * for the text. It is not clamped.
	 */
	protected float mProgress;

	public CircleProgressView(Context context) {
		super(context);
		init(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	protected void init(Context context) {
		mContext = context;
		mHandler = new Handler();

		mProgress = 0.0f;

		mOutCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// ARGB with a very low alpha, so the track is a faint ring behind the arc.
		mOutCirclePaint.setColor(0x10000000);
		mOutCirclePaint.setStyle(Paint.Style.STROKE);

		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setColor(0xff33a78f);
		mProgressPaint.setStyle(Paint.Style.STROKE);


		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xff33a78f);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Half of the smaller side, using integer division: a 200x150 view gives a radius of 75.
		int radius = width > height ? height / 2 : width / 2;
		float cx = width / 2;
		float cy = height / 2;
		// draw outside circle
		float weight = radius / 20;
		// The stroke width is radius/20 with integer division, so radius 75 gives 3. A radius
		// under 20 gives 0, which Paint draws as a hairline.
		mOutCirclePaint.setStrokeWidth(weight);
		// Pulling the radius in by half the stroke keeps the stroke inside the bounds: 75 - 1.5 =
		// 73.5.
		canvas.drawCircle(cx, cy, radius - weight / 2, mOutCirclePaint);

		// draw progress
		RectF rec = new RectF(cx - radius + weight / 2, cy - radius + weight / 2, cx + radius - weight / 2, cy + radius - weight / 2);
		// Alpha rises from 40% at 0 to full at 1; progress 0.5 gives (0.4 + 0.3) * 255 = 178.
		mProgressPaint.setAlpha((int) ((0.4 + mProgress * 0.6) * 255));
		mProgressPaint.setStrokeWidth(weight);
		// -90 degrees is twelve o'clock; progress 0.25 sweeps 90 degrees clockwise to three
		// o'clock.
		canvas.drawArc(rec, -90.0f, mProgress * 360, false, mProgressPaint);

		// draw progress text
		float textSize = (float) radius / 2.5f;
		mTextPaint.setTextSize(textSize);
		// The cast truncates, so 0.999 shows as 99%.
		int progress = (int) (mProgress * 100);
		String text = progress + "%";
		// Moves the baseline down so the digits sit visually centred; radius 75 gives textSize 30
		// and a baseline at cy + 11.1.
		canvas.drawText(text, cx, cy +textSize/2.7f , mTextPaint);
		super.onDraw(canvas);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		// postInvalidate is used rather than invalidate, so progress can be set from a non-UI
		// thread.
		postInvalidate();
	}
}
