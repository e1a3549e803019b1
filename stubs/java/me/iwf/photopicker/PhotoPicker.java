// Stand-in for PhotoPicker 0.9 (me.iwf.photopicker), not served here: the members this app calls.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    /** Result extra: ArrayList<String> of the picked files' paths. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    /** Collects the options and starts PhotoPickerActivity for a result. */
    public static class PhotoPickerBuilder {
        private int mPhotoCount = 9;
        private boolean mShowCamera = true;
        private boolean mShowGif;
        private boolean mPreviewEnabled = true;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mPhotoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mShowCamera = showCamera;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mShowGif = showGif;
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mPreviewEnabled = previewEnabled;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(EXTRA_MAX_COUNT, mPhotoCount)
                    .putExtra(EXTRA_SHOW_CAMERA, mShowCamera)
                    .putExtra(EXTRA_SHOW_GIF, mShowGif)
                    .putExtra(EXTRA_PREVIEW_ENABLED, mPreviewEnabled);
            // This stub opens the picker at once, while the library first checks the storage read
            // permission and starts nothing until it has been granted.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
