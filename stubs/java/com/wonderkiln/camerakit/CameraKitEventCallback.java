// Stand-in for CameraKit 0.13 (com.wonderkiln.camerakit): not served here, and the camera is a device.
// Called members only.
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callback(T event);
}
