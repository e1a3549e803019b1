// Stand-in for PhotoPicker 0.9 (me.iwf.photopicker), not served here: the members this app calls.
package me.iwf.photopicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dratavia.ideallife.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images (MediaStore, newest first; gifs only when asked), optionally led by
 * a camera tile. Ticking picks up to the maximum; "完成" returns the picked paths in
 * PhotoPicker.KEY_SELECTED_PHOTOS. A camera shot is saved to the cache and returned at once.
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private final List<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private boolean mShowCamera;
    private boolean mPreviewEnabled;
    private TextView mDone;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = Math.max(1, intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        mShowCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        mPreviewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);
        loadPhotos(intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xff333333);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(17);
        title.setPadding(dp(16), 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mDone = new TextView(this);
        mDone.setTextSize(16);
        mDone.setPadding(dp(16), dp(12), dp(16), dp(12));
        mDone.setOnClickListener(v -> finishWithResult());
        bar.addView(mDone);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        mAdapter = new PhotoAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = (String) mAdapter.getItem(position);
            if (path == null) {
                openCamera();
            } else if (mPreviewEnabled) {
                preview(path);
            } else {
                toggle(path);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        updateDone();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Puts every image in one grid; the PhotoPicker library also groups images by folder and lets
     * the user switch between folders.
     */
    private void loadPhotos(boolean showGif) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && (showGif || !"image/gif".equals(cursor.getString(1))) && new File(path).isFile()) {
                    mPhotos.add(path);
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void toggle(String path) {
        if (mSelected.remove(path)) {
            // deselected
        } else if (mMaxCount == 1) {
            mSelected.clear();
            mSelected.add(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张", Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(path);
        }
        updateDone();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
        mDone.setEnabled(!mSelected.isEmpty());
        mDone.setTextColor(mSelected.isEmpty() ? 0xff888888 : Color.WHITE);
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, mSelected));
        finish();
    }

    private void preview(String path) {
        // Shows only the tapped photo; the library's preview is a pager that swipes through the
        // photos.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(new File(path)).into(image);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.show();
    }

    private void openCamera() {
        try {
            // Without EXTRA_OUTPUT the camera app hands back only a small Bitmap in the "data"
            // extra, which onActivityResult saves as a JPEG; the library passes a file as
            // EXTRA_OUTPUT to get the full-size photo.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object shot = data.getExtras().get("data");
        if (!(shot instanceof Bitmap)) {
            return;
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSelected.size() >= mMaxCount) {
            mSelected.remove(mSelected.size() - 1);
        }
        mSelected.add(file.getPath());
        finishWithResult();
    }

    /** The camera tile (item null) first when shown, then the photos, each with a tick box. */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhotos.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (mShowCamera) {
                return position == 0 ? null : mPhotos.get(position - 1);
            }
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String path = (String) getItem(position);
            FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(110)));
            ImageView image = new ImageView(PhotoPickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (path == null) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.__picker_camera);
                TextView label = new TextView(PhotoPickerActivity.this);
                label.setText("拍照");
                label.setTextColor(Color.WHITE);
                cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                cell.setBackgroundColor(0xff555555);
                return cell;
            }
            Glide.with(PhotoPickerActivity.this).load(new File(path)).into(image);
            CheckBox tick = new CheckBox(PhotoPickerActivity.this);
            tick.setFocusable(false);
            tick.setChecked(mSelected.contains(path));
            tick.setOnClickListener(v -> toggle(path));
            cell.addView(tick, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
