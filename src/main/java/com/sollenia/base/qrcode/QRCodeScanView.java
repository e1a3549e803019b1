/*
 * Overlay view that paints a translucent black veil around a rectangle given by setScanArea and
 * leaves the rectangle clear; show() and hide() fade the whole view. The stored area is in window
 * coordinates and is converted to this view's own coordinates on every draw.
 */
package com.sollenia.base.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything outside the scan area. The area is given in window coordinates.
 */
public class QRCodeScanView extends View {
    private final Paint mPaint = new Paint();
    private Rect mScanArea;

    public QRCodeScanView(Context context) {
        this(context, null);
    }

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public Rect getScanArea() {
        return mScanArea;
    }

    public void setScanArea(int left, int top, int right, int bottom) {
        mScanArea = new Rect(left, top, right, bottom);
        invalidate();
    }

    /** Fades the dimming in (scan mode). */
    public void show() {
        animate().setDuration(300).alpha(1f);
    }

    /** Fades the dimming out (no scan). */
    public void hide() {
        animate().setDuration(300).alpha(0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScanArea == null) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        Rect area = new Rect(mScanArea);
        // Converts from window to local coordinates: an area with top 400 in a view placed at
        // window y 200 is drawn from local y 200.
        area.offset(-location[0], -location[1]);
        int w = getWidth();
        int h = getHeight();
        // Full-width bands above and below, then side strips only between top and bottom, so no
        // pixel is painted twice.
        canvas.drawRect(0, 0, w, area.top, mPaint);
        canvas.drawRect(0, area.bottom, w, h, mPaint);
        canvas.drawRect(0, area.top, area.left, area.bottom, mPaint);
        canvas.drawRect(area.right, area.top, w, area.bottom, mPaint);
    }
}
