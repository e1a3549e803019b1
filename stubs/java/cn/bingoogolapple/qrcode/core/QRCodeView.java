// Stand-in for BGAQRCode-zxing 1.3 (cn.bingoogolapple.qrcode): not served here. The camera is a device;
// the frames it previews are decoded for real with ZXing core. Called members only.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Shows the back camera's preview with the scan box and, while spotting, decodes its frames one at
 * a time off the main thread; the delegate hears of a code (spotting then stops) and of changes
 * between dark and bright frames.
 */
@SuppressWarnings("deprecation")
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int DARK_LUMA = 60;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView surface;
    private final ScanBoxView scanBox;
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private volatile boolean spotting;
    private boolean decoding;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBox = new ScanBoxView(context);
        scanBox.setVisibility(View.GONE);
        addView(scanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The code in a frame (luminance plane first, as cameras preview), or null. */
    protected abstract String decode(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBox;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        if (surfaceReady) startPreview();
    }

    /**
     * Stops spotting but leaves the scan box showing. BGAQRCode's stopCamera also hides the scan
     * box before it releases the camera.
     */
    public void stopCamera() {
        spotting = false;
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Only sets the spotting flag, so this stub decodes nothing until startCamera has opened the
     * camera and the surface exists. BGAQRCode's startSpot also opens the camera itself when it is
     * not yet open.
     */
    public void startSpot() {
        spotting = true;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBox.setVisibility(View.VISIBLE);
    }

    public void openFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void setFlash(String mode) {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return;
        p.setFlashMode(mode);
        camera.setParameters(p);
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surface.getHolder());
        } catch (IOException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        camera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Parameters p = camera.getParameters();
        List<String> focus = p.getSupportedFocusModes();
        if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(p);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        onPreviewFrame(data, size.width, size.height);
    }

    /** One preview frame (NV21 or any format whose first width*height bytes are the luminance). */
    public void onPreviewFrame(final byte[] data, final int width, final int height) {
        reportBrightness(data, width * height);
        if (!spotting || decoding) return;
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decode(data, width, height);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (result == null || !spotting) return;
                        spotting = false;
                        if (delegate != null) delegate.onScanQRCodeSuccess(result);
                    }
                });
            }
        }, "QRCode-decode").start();
    }

    private void reportBrightness(byte[] data, int pixels) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixels && i < data.length; i += 10, count++) sum += data[i] & 0xFF;
        boolean isDark = count > 0 && sum / count < DARK_LUMA;
        if (dark != null && dark == isDark) return;
        dark = isDark;
        if (delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
