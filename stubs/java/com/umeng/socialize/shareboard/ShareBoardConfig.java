// Stand-in for UMeng UShare 7.x (com.umeng.socialize): not served here, and sharing needs the WeChat
// app, which is not on this host. Called members only.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    /** Read by ShareAction's board. The board has a single page, so it never shows a page indicator. */
    public int backgroundColor = 0xFFFFFFFF;
    public String titleText = "";
    public int titleTextColor = 0xFF333333;
    public String cancelText = "";
    public int cancelTextColor = 0xFF333333;

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonTextColor(int color) {
        cancelTextColor = color;
        return this;
    }
}
