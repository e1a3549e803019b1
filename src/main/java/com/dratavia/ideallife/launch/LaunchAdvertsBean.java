/*
 * Holds one launch advert as Gson fills it from JSON. Gson runs the field initialisers, so any
 * field the JSON leaves out keeps its default: callback id -1, zero seconds on screen, skippable,
 * and no link. LaunchFragment reads the bean to time the countdown, to decide whether skipping is
 * allowed and to handle taps.
 */
package com.dratavia.ideallife.launch;

import com.google.gson.JsonObject;

public class LaunchAdvertsBean {

    int callbackId = -1;
    int showTime = 0; // 显示时间长度 以秒为单位
    String isSkip = "YES"; // 是否可跳过
    String value = "NOURL"; // 点击后跳转的地址
    String imgPath = "";
    String imgMD5 = "";
    JsonObject params = null;

    class SingleImageBean {
        String imgUrl;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getIsSkip() {
        return isSkip;
    }

    public String getValue() {
        return value;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImgMD5() {
        return imgMD5;
    }

    public JsonObject getParams() {
        return params;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setIsSkip(String isSkip) {
        this.isSkip = isSkip;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgMD5(String imgMD5) {
        this.imgMD5 = imgMD5;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * The literal comes first, so a null isSkip counts as not skippable instead of throwing. The
     * match ignores case, so "yes" also allows skipping.
     */
    public boolean canSkip() {
        return "YES".equalsIgnoreCase(isSkip);
    }

    /**
     * In the same way a null value counts as having a link; only NOURL, in any case, means there
     * is none.
     */
    public boolean isNoLink() {
        return "NOURL".equalsIgnoreCase(value);
    }
}
