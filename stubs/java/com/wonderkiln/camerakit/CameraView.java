// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit): not served here, and the camera is a device.
// Called members only.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No camera device here: while started, a capture hands over a generated picture of the view's
 * size (its colour tells the facing apart), on a worker thread as the real view does.
 */
public class CameraView extends FrameLayout {

    private int facing;
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The permission and focus modes only steer a real camera device. */
    public void setPermissions(int permissions) {
    }

    public void setFocus(int focus) {
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void toggleFacing() {
        facing = facing == 0 ? 1 : 0;
    }

    /**
     * This only sets a flag: no camera is opened and no preview is shown, unlike CameraKit's
     * start.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void captureImage(final CameraKitEventCallback<CameraKitImage> callback) {
        if (!started) return;
        final int w = Math.max(getWidth(), 1);
        final int h = Math.max(getHeight(), 1);
        final boolean back = facing == 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(back ? Color.DKGRAY : Color.GRAY);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(Math.max(12, w / 20f));
                canvas.drawText(back ? "back" : "front", w / 10f, h / 2f, paint);
                callback.callback(new CameraKitImage(bitmap));
            }
        }, "CameraKit-capture").start();
    }
}
