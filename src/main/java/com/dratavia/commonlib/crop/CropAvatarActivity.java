/*
 * Loads an image from the path passed in the intent under KEY_PATH and shows it in a clip view for
 * the user to frame. On the confirm button it crops the framed area, posts the bitmap on the bus
 * and closes. Subscribers tell the result apart by the event type event_crop and read the bitmap
 * from the event params under the key image. The bitmap itself travels in the event, not a file
 * path.
 */
package com.dratavia.commonlib.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratavia.commonlib.BaseActivity;
import com.dratavia.commonlib.R;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.uikit.crop.ClipViewLayout;

import java.util.HashMap;

public class CropAvatarActivity extends BaseActivity {

    public static final String EVENT_TYPE_CROP = "event_crop";
    public static final String KEY_PATH = "key_path";

    ClipViewLayout clipView;

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_edit_avatar;
    }

    @Override
    public void initView() {
        clipView = $(R.id.comm_ll_clip);
    }

    @Override
    public void initData() {
        String filePath = getIntent().getStringExtra(KEY_PATH);

        // Glide decodes the file and hands the bitmap over in onResourceReady; the clip view shows
        // the image only from that point.
        Glide.with(this).asBitmap().load(filePath).apply(new RequestOptions()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                clipView.setImageSrc(resource);
            }

        });

        setRightText("确定", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Crops whatever area the user has framed at the moment of the tap.
                Bitmap bitmap = clipView.clip();
                BaseEvent event = BaseEvent.withType(EVENT_TYPE_CROP);

                event.setParams(new HashMap<String, Object>(1) {
                    {
                        put("image", bitmap);
                    }
                });
                RxBusHelper.post(event);

                // Closes right after posting, so the screen that opened this one receives the crop
                // through the bus rather than through an activity result.
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
