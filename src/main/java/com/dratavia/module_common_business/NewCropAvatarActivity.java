/*
 * Loads an image from a path passed in the intent, scales it down to screen width if it is wider,
 * and shows it in a ClipViewLayout. Tapping the right-hand 确定 button crops the current selection
 * and finishes the screen. The crop is posted on the RxBus as an event_crop event, with the bitmap
 * under the key image. The result is delivered only through that event, not through an activity
 * result.
 */
package com.dratavia.module_common_business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.uikit.crop.ClipViewLayout;
import com.sollenia.base.activity.BaseLibActivity;

import java.util.HashMap;

public class NewCropAvatarActivity extends BaseLibActivity {

    /**
     * Intent extra holding the image path that Glide loads.
     */
    public static final String KEY_PATH = "key_path";

    ClipViewLayout clipView;

    public static final String EVENT_TYPE_CROP = "event_crop";

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_new_edit_avatar;
    }

    @Override
    public void initView() {
        // The view id comes from commonlib's R, not this module's.
        clipView = $(com.dratavia.commonlib.R.id.comm_ll_clip);
    }

    @Override
    public void initData() {
        String filePath = getIntent().getStringExtra(KEY_PATH);
        final RequestManager requestManager = Glide.with(this);
        // Loads as a Bitmap with default options; the target callback runs once decoding finishes.
        requestManager.asBitmap().load(filePath).apply(new RequestOptions()).into(new SimpleTarget<Bitmap>(){

            @Override
            public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                Bitmap bm;
                if (resource.getWidth()<=screenWidth){
                    bm = resource;
                }else {
                    // Keeps the aspect ratio: e.g. a 2160x1440 image on a 1080-wide screen becomes
                    // 1080 by 1440*1080/2160 = 720.
                    bm = Bitmap.createScaledBitmap(resource, screenWidth, (int) ((resource.getHeight()*screenWidth)/resource.getWidth()), true);
                }
                clipView.setImageSrc(bm);
            }
        });

        setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = clipView.clip();
                BaseEvent event = BaseEvent.withType(EVENT_TYPE_CROP);
                // Listeners read the cropped bitmap from the params key image.
                event.setParams(new HashMap<String, Object>(1){
                    {
                        put("image", bitmap);
                    }
                });
                RxBusHelper.post(event);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
