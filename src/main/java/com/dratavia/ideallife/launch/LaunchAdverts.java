/*
 * Turns an advert request into a launch-screen event. show parses the JSON with Gson into a
 * LaunchAdvertsBean, adds the callback id, fills placeholders in the image path from the same
 * params and keeps the params for the click callback. It then posts the bean on the default
 * EventBus. Any exception posts nothing and reports invalid params instead.
 */
package com.dratavia.ideallife.launch;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollenia.base.manager.CallbackManager;
import com.sollenia.base.manager.SandboxManager;

import org.greenrobot.eventbus.EventBus;

public class LaunchAdverts {

    private static final String TAG = LaunchAdverts.class.getSimpleName();
    private static LaunchAdverts sInstance;

    public synchronized static LaunchAdverts getInstance() {
        if (null == sInstance) {
            sInstance = new LaunchAdverts();
        }
        return sInstance;
    }

    public void show(JsonObject params, int callbackId) {
        try {
            Gson gson = new Gson();
            // If params is null, fromJson returns null, so the next line throws and control lands
            // in the catch.
            LaunchAdvertsBean advert = gson.fromJson(params, LaunchAdvertsBean.class);
            advert.setCallbackId(callbackId);
            advert.setImgPath(SandboxManager.INSTANCE.fillPlaceHolder(advert.getImgPath(), params));
            advert.setParams(params);
            EventBus.getDefault().post(advert);
        } catch (Exception e) {
            CallbackManager.INSTANCE.errParamsInvalid(callbackId, "无效参数");
        }
    }
}
