// Stand-in for UMeng UShare 7.x (com.umeng.socialize): not served here, and sharing needs the WeChat
// app, which is not on this host. Called members only.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds a share. share() records what goes to which platform in REQUESTS and answers the
 * listener as the service does when the WeChat app is missing: onStart, then onError.
 */
public class ShareAction {

    /** One line per share() call: platform, text, subject, media. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private final Activity activity;
    private String text;
    private String subject;
    private Object media;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = Arrays.asList(list);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        REQUESTS.add(platform + " text=" + text + " subject=" + subject + " media=" + media);
        if (listener != null) {
            listener.onStart(platform);
            // onResult is never called, so a caller's success path never runs against this stub.
            listener.onError(platform, new Throwable("WeChat is not installed"));
        }
    }

    /** A bottom board listing the display platforms; backing out of it cancels the share. */
    public void open(ShareBoardConfig config) {
        final Dialog board = new Dialog(activity);
        board.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(config.backgroundColor);
        layout.addView(row(config.titleText, config.titleTextColor, null));
        for (final SHARE_MEDIA p : displayList) {
            // Each row is a plain text label with no platform icon, unlike UShare's board, which
            // shows icons in a paged grid.
            layout.addView(row(name(p), 0xFF333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    board.dismiss();
                    setPlatform(p).share();
                }
            }));
        }
        layout.addView(row(config.cancelText, config.cancelTextColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.cancel();
            }
        }));
        board.setContentView(layout);
        board.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onCancel(null);
            }
        });
        Window window = board.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        board.show();
    }

    private TextView row(String label, int color, View.OnClickListener click) {
        TextView tv = new TextView(activity);
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(label);
        tv.setTextColor(color);
        tv.setOnClickListener(click);
        return tv;
    }

    private static String name(SHARE_MEDIA p) {
        switch (p) {
            case WEIXIN: return "微信";
            case WEIXIN_CIRCLE: return "朋友圈";
            default: return "微信收藏";
        }
    }
}
