/*
 * Receives callbacks from the intercom SDK. deviceCallSuccess is the one callback that does more
 * than log: it opens IntercomCallActivity and hands it the incoming event. Several other callbacks
 * only write their code or status to the log under TAG, and the rest are left empty, so those
 * events are ignored.
 */
package com.dratavia.ideallife.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dratavia.ideallife.GtFutureLife;
import com.dratavia.ideallife.activity.IntercomCallActivity;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;

public class IntercomListenerImpl implements IntercomListener {

    /**
     * Tag used by every Log.i call in this listener.
     */
    private final String TAG = IntercomListenerImpl.class.getSimpleName();

    @Override
    public void onError(String err) {

    }

    @Override
    public void deviceCallSuccess(EventInfo info) {
        // Incoming call from a device: bring up the call screen
        Log.i(TAG,"deviceCallSuccess");
        // The listener holds no context of its own, so it uses the one from GtFutureLife; Android
        // requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not
        // an Activity.
        Context mContext = GtFutureLife.Companion.getDefault();
        Intent intent = new Intent(mContext, IntercomCallActivity.class);
        // setFlags replaces any earlier flags and the addFlags calls OR more in. With CLEAR_TOP
        // plus SINGLE_TOP, a call screen already in the task gets the new intent instead of a
        // second copy opening.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // IntercomCallActivity must read the event under this same "eventInfo" key.
        bundle.putSerializable("eventInfo",info);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void transferCall(String transfer) {

    }

    @Override
    public void appCallSuccess(int code) {

    }

    @Override
    public void openAck(int code) {
        // The log label is openNotify, not the method name, so search the logs for that string.
        Log.i(TAG,"openNotify="+code);

    }

    @Override
    public void deviceHookSuccess() {

    }

    @Override
    public void hangupReasonAck(String reason) {

    }

    @Override
    public void rcvFirstVideo() {
        Log.i(TAG,"rcvFirstVideo");
    }

    @Override
    public void answerAck(int code) {
        // Logged as rcvAnswer.
        Log.i(TAG,"rcvAnswer="+code);

    }

    @Override
    public void rcvHangUp(int code) {
        Log.i(TAG,"rcvHangUp="+code);

    }

    @Override
    public void leaveWordAck(int code) {

    }

    @Override
    public void openVideoAck(int code) {
        Log.i(TAG,"videoOpen="+code);
    }

    @Override
    public void closeVideoAck(int code) {
        Log.i(TAG,"videoClose="+code);

    }

    @Override
    public void videoStopAck() {

    }

    @Override
    public void playFirstVideo() {

    }

    @Override
    public void reconnectAck(int code) {
        Log.i(TAG,"reconnectAck="+code);
    }

    @Override
    public void networkBadAck() {

    }

    @Override
    public void networkErr(int code) {
        Log.i(TAG,"networkErr="+code);

    }

    @Override
    public void cameraOffline() {

    }

    @Override
    public void wanLoginoutAck() {
        Log.i(TAG,"wanLoginoutAck");
    }

    @Override
    public void rcvHookNotify(String hookStatus) {
        Log.i(TAG,"rcvHookNotify="+hookStatus);
    }

    @Override
    public void houseChangeAck(byte[] bytes) {
        // Only the array length is logged, with no separator: a 12-byte payload shows as
        // "houseChangeAck12".
        Log.i(TAG,"houseChangeAck"+bytes.length);
    }

    @Override
    public void netStateAck() {

    }

    /**
     * Both monitorSuccess overloads are empty, so monitor results are dropped whichever one the
     * SDK calls.
     */
    @Override
    @Deprecated
    public void monitorSuccess(int code) {

    }

    @Override
    public void monitorSuccess(int code, boolean isSupportHook, boolean isMonitorOnline) {

    }
}
