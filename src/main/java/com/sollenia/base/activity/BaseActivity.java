/*
 * Activity base with window helpers for the status bar and the action bar; each helper works on
 * the current window and adds to the decor view's existing system UI flags rather than replacing
 * them.
 */
package com.sollenia.base.activity;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Root of the app's screens: window helpers for the status bar and the action bar. Subclasses set
 * their content themselves.
 */
public class BaseActivity extends AppCompatActivity {

    /** Called before super.onCreate, while window features can still be requested. */
    public void hideActionBar() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Transparent status bar with the content laid out beneath it. */
    public void translucentStatusBar() {
        Window window = getWindow();
        // setStatusBarColor takes effect only when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the content start at the top of the screen, and LAYOUT_STABLE
        // keeps the insets it sees fixed when the bars hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status-bar icons, for light backgrounds. */
    public void lightStatusBar() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Status-bar height in pixels, 0 when the system does not say. */
    public int getSystemBarHeight() {
        // getIdentifier returns 0 when the framework has no dimen of that name.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
