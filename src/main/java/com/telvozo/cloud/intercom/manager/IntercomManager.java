/*
 * Static facade the app calls. init loads the account, wires the call core to the application
 * context and starts the two foreground services; the call screen's actions then become numbered
 * events for CallManager or direct IntercomClient calls. Rings enter through startCall or
 * postEvent, which send an EventInfo to IntercomService's queue in an Intent. init must run first,
 * since startCall uses the context that CallManager keeps.
 */
package com.telvozo.cloud.intercom.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.intercom.executor.TaskExecutor;

import com.google.gson.Gson;
import com.telvozo.cloud.intercom.common.IntercomUser;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.service.HeartbeatService;
import com.telvozo.cloud.intercom.service.IntercomService;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * The intercom API of the app: init once from the Application, then the call screen's requests.
 */
public class IntercomManager {
    private static final String TAG = "IntercomManager";

    /**
     * Sets up the call core with the application context, registers the app's listener (the one
     * that opens the call screen on a ring) and starts the event loop and the cloud link.
     */
    public static void init(Context context, IntercomListener listener) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held after it closes.
        Context app = context.getApplicationContext();
        // Loaded before anything else, so postEvent and startCall see the stored account id from
        // the start.
        IntercomUser.getInstance().load(app);
        CallManager.getInstance().context = app;
        IntercomClient.getInstance().init(app);
        if (listener != null) {
            addListener(listener);
        }
        for (Class<?> service : new Class<?>[]{IntercomService.class, HeartbeatService.class}) {
            // From Android O a service started this way must call startForeground soon after; both
            // services do so in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                app.startForegroundService(new Intent(app, service));
            } else {
                app.startService(new Intent(app, service));
            }
        }
    }

    /**
     * Hands a ring or request to the event loop (IntercomService); an event without an account id
     * gets the app's own.
     */
    public static void postEvent(Context context, EventInfo eventInfo) {
        if (eventInfo.accountId == 0) {
            eventInfo.accountId = IntercomUser.getInstance().getAccountId();
        }
        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Rings from a notification's call parameter (the JSON of ProtocolConstants): 0 when the ring
     * is queued, -1 when the parameter names no device.
     */
    public static int startCall(String callParam, String phone) {
        IntercomLogUtils.i(TAG, "startCall(): phone = " + phone + ", param = " + callParam);
        EventInfo eventInfo;
        try {
            // Gson throws on malformed JSON and returns null for null input; both end as -1. For
            // example {"deviceUid":"A1"} gives an event with deviceUid A1 and every other field at
            // its default.
            eventInfo = new Gson().fromJson(callParam, EventInfo.class);
        } catch (Exception e) {
            IntercomLogUtils.e(TAG, "startCall(): bad param " + e.getMessage());
            return -1;
        }
        if (eventInfo == null || TextUtils.isEmpty(eventInfo.deviceUid)) {
            return -1;
        }
        // Whatever cmdType and isRequest the parameter carried are overwritten, so every parsed
        // ring is queued as a request of type 256.
        eventInfo.cmdType = 256;
        eventInfo.isRequest = true;
        // Uses the context that init stored, so init must have run.
        postEvent(CallManager.getInstance().context, eventInfo);
        return 0;
    }

    public static void addListener(IntercomListener listener) {
        CallManager.getInstance().addListener2(listener);
    }

    public static void removeListener(IntercomListener listener) {
        CallManager.getInstance().removeListener2(listener);
    }

    public static void openVideoCall() {
        CallManager.getInstance().sendSimpleEvent(288);
        IntercomClient.getInstance().openVideo();
    }

    public static void videoChange(boolean open) {
        if (open) {
            openVideoCall();
        } else {
            CallManager.getInstance().sendSimpleEvent(289);
            IntercomClient.getInstance().closeVideo();
        }
    }

    public static void answerCall() {
        CallManager.getInstance().sendSimpleEvent(258);
    }

    /**
     * Starts the talk path; the audio server waits for the device, so it runs off the caller's thread.
     */
    public static void openAudioCall() {
        // The task's outcome is not reported to the caller; this method returns at once.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IntercomClient.getInstance().openAudio();
            }
        });
    }

    public static void openDoor() {
        CallManager.getInstance().sendSimpleEvent(290);
    }

    public static void terminateCall() {
        CallManager.getInstance().sendEventWithFlag(261, 3);
    }

    public static void snapShot(String path) {
        IntercomClient.getInstance().takeSnapshot(path);
    }

    /**
     * Connects to the device again on a new session and asks it to resume the streams (260); the
     * ack's handler reopens video and audio on this session. Blocks until connected: 0 when the
     * request is sent, -1 when the device cannot be reached.
     */
    public static int reconnectIntercom() {
        IntercomClient client = IntercomClient.getInstance();
        // The current connection is stopped before connecting again to the deviceUid that
        // CallManager keeps from the call.
        client.stopConnect();
        if (client.connectByUid(CallManager.getInstance().deviceUid) < 0) {
            return -1;
        }
        // startIoCtrl runs on the new connection before 260 is sent, so the resume request follows
        // it.
        client.startIoCtrl();
        CallManager.getInstance().sendSimpleEvent(260);
        return 0;
    }
}
