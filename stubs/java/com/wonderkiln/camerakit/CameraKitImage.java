// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit): not served here, and the camera is a device.
// Called members only.
package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

public class CameraKitImage {
    private final Bitmap bitmap;

    CameraKitImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
