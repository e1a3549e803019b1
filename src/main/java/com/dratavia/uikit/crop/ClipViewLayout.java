/*
 * Draws a bitmap through one Matrix, darkens everything outside a centred square frame, and lets
 * touch input edit that Matrix. onSizeChanged sizes the frame at four fifths of the shorter side,
 * and fitToFrame resets the Matrix so the image covers the frame. Drags post translations and
 * pinches post scales about the focus point. clip() replays the same Matrix onto a frame-sized
 * canvas, so its output matches what the frame shows.
 */
package com.dratavia.uikit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Shows an image under a fixed square clip frame; the user drags and pinches the image, and
 * clip() returns the part inside the frame.
 */
public class ClipViewLayout extends FrameLayout {
    /**
     * Maps bitmap pixels to view coordinates. onDraw, clip and the gesture handlers all use it,
     * and fitToFrame resets it.
     */
    private final Matrix matrix = new Matrix();
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Last pointer position, so each move adds only the change since the previous event.
     */
    private float lastX, lastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns it on so the image and mask get drawn.
        setWillNotDraw(false);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Each factor is relative to the previous callback, so posting it compounds the
                // pinch around the fingers' midpoint.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setImageSrc(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    /**
     * The image inside the clip frame, at screen scale.
     */
    public Bitmap clip() {
        // Needs a laid-out view: before onSizeChanged the frame is empty, and a zero-size bitmap
        // cannot be created.
        Bitmap out = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifting by the frame's corner makes the frame's top-left the output's origin; without
        // it the output would show the view's top-left area.
        canvas.translate(-frame.left, -frame.top);
        // Parts of the frame that the image does not cover stay transparent.
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080×1920 view gives side 864 and a frame from (108, 528) to (972, 1392).
        int side = Math.min(w, h) * 4 / 5;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refitting on resize discards any pan or zoom the user made.
        fitToFrame();
    }

    /** Scales the image to cover the frame, centred on it. */
    private void fitToFrame() {
        if (bitmap == null || frame.isEmpty()) return;
        // The larger ratio makes the image cover the frame and crops the other axis. For example,
        // a 2000×1000 image in an 864 frame scales by 0.864 to 1728×864.
        float scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Moves the scaled image so its centre sits on the frame's centre.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        Path mask = new Path();
        // EVEN_ODD turns the inner frame rect into a hole, so only the outside is darkened.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are ignored during a pinch or with several fingers. The last position is
                // still updated, so the image does not jump when dragging resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consuming every event keeps the following moves and pinch events coming to this view.
        return true;
    }
}
