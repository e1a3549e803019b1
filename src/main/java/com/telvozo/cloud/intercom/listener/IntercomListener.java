/*
 * Callbacks through which the call core reports call progress, acks and errors to the app;
 * IntercomManager.addListener hands implementations to CallManager, and init can register one at
 * start.
 */
package com.telvozo.cloud.intercom.listener;

import com.telvozo.cloud.intercom.entity.EventInfo;

/**
 * Intercom call callbacks. Status values: 1 success, 2 refused or busy, 3 timed out.
 */
public interface IntercomListener {
    /**
     * The interface gives no default bodies, so an implementation must provide this older form and
     * the three-argument one alike.
     */
    @Deprecated
    void monitorSuccess(int status);

    void monitorSuccess(int status, boolean hookSupport, boolean videoDevice);

    void deviceCallSuccess(EventInfo eventInfo);

    void deviceHookSuccess();

    void openVideoAck(int status);

    void closeVideoAck(int status);

    void leaveWordAck(int status);

    void answerAck(int status);

    void openAck(int status);

    void reconnectAck(int status);

    void networkErr(int status);

    void networkBadAck();

    void videoStopAck();

    void netStateAck();

    void rcvHookNotify(String hookStatus);

    void rcvHangUp(int status);

    void rcvFirstVideo();

    void playFirstVideo();

    void onError(String error);

    void cameraOffline();

    void hangupReasonAck(String reason);

    void wanLoginoutAck();

    void appCallSuccess(int status);

    void houseChangeAck(byte[] bytes);

    void transferCall(String transfer);
}
