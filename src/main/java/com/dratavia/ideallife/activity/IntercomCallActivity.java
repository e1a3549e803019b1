/*
 * Runs the screen for one incoming intercom call, from ringing through answering, video, door
 * unlock and hang-up. onCreate reads the call's EventInfo from the intent, opens the video stream,
 * builds the views, registers for network broadcasts and the proximity sensor, then wakes the
 * screen and rings. IntercomManager reports results through the IntercomListener callbacks, which
 * only post message codes to mHandler; the handler then changes the flags and views. Answering
 * goes from a permission request to answerCall, then answerAck and ANSWER_SUCCESS, and finally to
 * startTalking. Each path that ends the call goes through hangup or finish, and onDestroy releases
 * everything onCreate registered.
 */
package com.dratavia.ideallife.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.dratavia.ideallife.R;
import com.dratavia.ideallife.utils.AudioPlayer;
import com.dratavia.ideallife.utils.DialogUtils;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.manager.IntercomManager;
import com.melrarel.VideoCallFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class IntercomCallActivity extends FragmentActivity implements SensorEventListener, AudioManager.OnAudioFocusChangeListener, IntercomListener {

    private static final String TAG = IntercomCallActivity.class.getSimpleName();
    private Context mContext;

    private FrameLayout mVideo;
    private FrameLayout mSnapShot;
    private FrameLayout mSpeaker;
    private LinearLayout mAnswer;
    private LinearLayout mHangup;
    /**
     * Drives the views: the snapshot button, the placeholder image and which video icon is chosen.
     * onVideoStatusChange copies it from isVideoOn once an ack arrives.
     */
    private boolean enableVideo = true;
    /**
     * Starts true in onCreate; onSpeakerChange flips it and routes audio to match.
     */
    private boolean enableSpeaker;

    private LinearLayout mConnectHangup;
    /**
     * Shared by screenOn, screenChange and screenOff. screenOn always leaves it null, so the first
     * screenChange(true) builds a new proximity lock in its place.
     */
    private PowerManager.WakeLock mIncallWakeLock;

    private EventInfo eventInfo;

    private TextView mIntercomDeviceName;

    private Vibrator mVibrator;

    private ImageView mDefaultImage;

    private FrameLayout unlock;
    /**
     * Message codes sent to mHandler by the listener callbacks. NET_ERROR, NET_BAD, NET_STATE and
     * VIDEO_CLOSE belong to the same set and are declared further down.
     */
    private static final int OPEN_VIDEO = 1;
    private static final int CLOSE_VIDEO = 2;
    private static final int OPEN_SUCCESS = 3;
    private static final int OPEN_FAIL = 4;
    private static final int ANSWER_SUCCESS = 5;

    private static final int RECONNECT = 6;
    private AudioManager mAudioManager;

    /**
     * Set by hangup so that onDestroy does not call terminateCall a second time. rcvHangUp
     * finishes without setting it, so in that case onDestroy still calls hangup.
     */
    private boolean mHangUpFlag;

    private static final int SHOW_DELAY = 1000;

    /**
     * False while ringing and true after the answer ack. changeView uses it to pick between the
     * ringing buttons and the in-call buttons.
     */
    private boolean isConnect;


    /**
     * Built in initView as a 2000 ms countdown. Each snapshot starts it, and the snapshot button
     * stays disabled until it finishes.
     */
    private DelayTimer mDelayTimer;

    /**
     * The video state as last confirmed by OPEN_VIDEO or CLOSE_VIDEO. onVideoChange reads it to
     * decide which change to request.
     */
    private boolean isVideoOn;


    /**
     * Only the first network broadcast after registration takes the Wi-Fi warning branch; every
     * later broadcast takes the reconnect branch.
     */
    private boolean isFirst = true;
    /**
     * Paths passed to snapShot during this call, capped at 5 by onSnapImage and cleared in
     * onDestroy.
     */
    private ArrayList<String> mSnaplist = new ArrayList<>();


    /**
     * Set once the user grants the answer permissions. NET_BAD shows its warning while this or
     * enableVideo is true.
     */
    private boolean isTalk = false;


    /**
     * Marks the first time video is shown. changeView clears it in onCreate, since enableVideo
     * starts true there.
     */
    private boolean isFirstOpenVideo = true;

    private VideoCallFragment videoCallFragment;

    /**
     * Guards openAudioCall in startTalking so the audio call is opened at most once.
     */
    private boolean isSoundOn;
    private boolean isMicroOn;

    private SensorManager mSensorManager;  //传感器管理器

    private TextView mTvNoWifi;

    //断网监听
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFirst) {
                String action = intent.getAction();
                isFirst = false;
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // 获得ConnectivityManager对象
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Warns only when Wi-Fi is missing or not connected. A mobile connection alone
                    // still shows the message.
                    if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
                        DialogUtils.showIntercomMsgCenter(mContext, R.string.video_intercom_without_wifi);
                    }
                }
            } else {
                String action = intent.getAction();
                Log.e(TAG, "onReceive, action " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // 获得ConnectivityManager对象
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Any reconnection, mobile or Wi-Fi, starts reconnectRunnable on a new thread,
                    // which keeps reconnectIntercom off the main thread. The result comes back
                    // through reconnectAck.
                    if (mobNetInfo != null && mobNetInfo.isConnected() || wifiNetInfo != null && wifiNetInfo.isConnected()) {
                        //mobile网络或者wifi网络连接
                        new Thread(reconnectRunnable).start();
                    }
                }
            }
        }
    };

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            int ret = IntercomManager.reconnectIntercom();
            Log.i(TAG, "reconnectIntercom+Ret:" + ret);
        }
    };
    private static final int VIDEO_CLOSE = 10;
    /**
     * Created during activity construction, so it runs on the main thread. Listener callbacks can
     * arrive on any thread, and all view changes go through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_VIDEO:
                    isVideoOn = true;
                    mTvNoWifi.setVisibility(View.GONE);
                    DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_video_open);
                    // Lets onVideoStatusChange apply the confirmed state to enableVideo and the
                    // views.
                    onVideoStatusChange();
                    break;
                case CLOSE_VIDEO:
                    isVideoOn = false;
                    DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_video_close);
                    onVideoStatusChange();
                    break;
                case OPEN_SUCCESS:
                    DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_talk_unlock_success);
                    break;
                case OPEN_FAIL:
                    DialogUtils.showIntercomMsgCenter(mContext, R.string.unlock_failed);
                    // Only a failed unlock re-enables the button. After OPEN_SUCCESS it stays
                    // disabled until onAnswer grants permissions again.
                    unlock.setEnabled(true);
                    break;
                case ANSWER_SUCCESS:
                    startTalking();
                    break;
                case RECONNECT:
                    // A successful reconnect resumes the video fragment so it picks up the stream
                    // again.
                    videoCallFragment.onResume();
                    break;


                case NET_ERROR:
                    DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_net_error);
                    break;

                case NET_BAD:
                    if (enableVideo || isTalk) {
                        DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_net_bad);
                    }
                    break;
                case VIDEO_CLOSE:
                    if (enableVideo) {
                        DialogUtils.showIntercomMsgCenter(mContext, R.string.intercom_video_stop);
                    }
                    break;
                case NET_STATE:
                    break;
            }
        }
    };
    private static final int NET_ERROR = 7;
    private static final int NET_BAD = 8;
    private static final int NET_STATE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The call screen shows over the lock screen and keeps the display on while this window is
        // visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = this;
        // The caller must put the EventInfo into the extras under the key "eventInfo". Without it
        // the activity finishes at once, and onDestroy skips all cleanup.
        eventInfo = (EventInfo) getIntent().getExtras().getSerializable("eventInfo");
        if (eventInfo == null) {
            finish();
            return;
        }

        Log.i(TAG, "onCreate");
        isVideoOn = true;
        // Video is requested before the views exist. The ack reaches mHandler, which posts to the
        // main thread, so the views are in place before it is handled.
        IntercomManager.openVideoCall();
        initView();
        initBroadcast();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //震动器
        mVibrator = (Vibrator) getSystemService((Context.VIBRATOR_SERVICE));
        //注册传感器
        mSensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor= mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The proximity sensor is registered with this activity as its listener and unregistered
        // in onDestroy.
        mSensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);

        enableSpeaker = true;
        // Wakes the screen first, then starts the ringtone or vibration according to the ringer
        // mode.
        screenOn();
        startRinging();

        // With isConnect false, this shows the answer and hang-up buttons and schedules the
        // placeholder image to hide.
        changeView();
        // Requests transient audio focus on the music stream. onDestroy abandons it.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Shows the caller's structure and community numbers taken from the EventInfo.
        Toast.makeText(this,"呼叫住家号:"+ eventInfo.neighStructure + "\n"+"小区号:"+eventInfo.neighNo, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing and then adding registers this activity for call callbacks each time it comes
        // to the foreground. onDestroy removes it for good.
        IntercomManager.removeListener(this);
        IntercomManager.addListener(this);

    }

    public void initView() {
        setContentView(R.layout.activity_intercom_call);
        mAnswer = (LinearLayout) findViewById(R.id.answer);
        mHangup = (LinearLayout) findViewById(R.id.hangup);
        mSnapShot = (FrameLayout) findViewById(R.id.captureImage);
        mVideo = (FrameLayout) findViewById(R.id.video);
        mSpeaker = (FrameLayout) findViewById(R.id.speaker);
        mConnectHangup = (LinearLayout) findViewById(R.id.connecthangup);
        mDefaultImage = (ImageView) findViewById(R.id.defaultimage);
        mTvNoWifi = (TextView) findViewById(R.id.tv_no_wifi);

        mIntercomDeviceName = (TextView) findViewById(R.id.intercom_device_name);

        //防止误操作
        mSpeaker.setEnabled(false);

        mDelayTimer = new DelayTimer(2000, 500);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setCustomView(R.layout.ui_actionbar);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            ImageButton btnBack = (ImageButton) actionBar.getCustomView().findViewById(R.id.actionbar_back);
            // The back button is hidden, but if it were clicked it would end the call through
            // hangup.
            btnBack.setVisibility(View.INVISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangup();
                }
            });
            TextView actionbarText = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title_textview);
            actionbarText.setText(R.string.visualIntercom);
        }

        // Video is shown in a fragment placed in R.id.display. RECONNECT and changeView call its
        // onResume to resume playback.
        videoCallFragment = new VideoCallFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.display, videoCallFragment);
        fragmentTransaction.commit();

        unlock = (FrameLayout) findViewById(R.id.unlock);

    }

    private void initBroadcast() {
        //监听网络变化
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkIntentFilter);
    }

    private void changeView() {
        // Ringing shows the answer and hang-up buttons. Once connected, these are hidden and the
        // in-call hang-up group is shown.
        mConnectHangup.setVisibility(isConnect ? View.VISIBLE : View.INVISIBLE);
        mHangup.setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
        mAnswer.setVisibility(isConnect ? View.INVISIBLE : View.VISIBLE);
        mSpeaker.setEnabled(isConnect);
        mSnapShot.setEnabled(enableVideo);
        if (!enableVideo) {
            mDefaultImage.setVisibility(View.VISIBLE);
        } else {
            // The first time, the placeholder hides after a 1000 ms delay so video has a moment to
            // arrive. Later calls resume the fragment and hide it right away.
            if (isFirstOpenVideo) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDefaultImage.setVisibility(View.GONE);
                    }
                }, 1000);
                isFirstOpenVideo = false;
            } else {
                videoCallFragment.onResume();
                mDefaultImage.setVisibility(View.GONE);
            }

        }


        Drawable drawable;
        if (enableVideo) {
            drawable = getResources().getDrawable(R.mipmap.btn_video_on);
        } else {
            drawable = getResources().getDrawable(R.mipmap.btn_video_off);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());


    }

    public void onSpeakerChange(View view) {
        enableSpeaker = !enableSpeaker;
        Drawable drawable;
        if (enableSpeaker) {
            drawable = getResources().getDrawable(R.mipmap.btn_speaker_on);
        } else {
            drawable = getResources().getDrawable(R.mipmap.btn_speaker_off);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        mAudioManager.setSpeakerphoneOn(enableSpeaker);
        // Turning the speaker off routes audio to the earpiece, makes the volume keys control the
        // voice-call stream, and sets communication mode. Devices on Lollipop and later use
        // MODE_IN_COMMUNICATION, older ones MODE_IN_CALL. Turning it on only enables speakerphone.
        if (!enableSpeaker) {
            mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,
                    AudioManager.ROUTE_ALL);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

    }

    public void onSnapImage(View view) {

        int snapCount = 5;
        // Allows at most five snapshots per call. With five paths already stored, the request is
        // refused with a message.
        if (mSnaplist.size() >= snapCount) {
            DialogUtils.showIntercomMsgCenter(mContext, R.string.snapimage_max);
            return;
        }

        // The file is named after the current millisecond time, for example 12345.jpg in the
        // external storage root.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        IntercomManager.snapShot(path);
        // Disables the button for the DelayTimer's 2000 ms. Its onFinish re-enables the button
        // only if video is still on.
        mSnapShot.setEnabled(false);
        mDelayTimer.start();
        if (path != null) {
            mSnaplist.add(path);
            DialogUtils.showIntercomMsgCenter(mContext, R.string.snapimage_success);
        } else {
            DialogUtils.showIntercomMsgCenter(mContext, R.string.snapimage_failed);
        }

    }

    public void onUnlock(View view) {
        Log.i(TAG, "unlock");
        // Disabled until openAck answers. OPEN_FAIL re-enables it.
        unlock.setEnabled(false);
        DialogUtils.showIntercomMsgCenter(mContext, R.string.unlocking);
        IntercomManager.openDoor();
    }

    public void onAnswer(View view) {

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {

        } else {

        }

        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        // RxPermissions emits a single true only when all four permissions are granted. If any one
        // is denied it emits false, and the user is asked to restart the app.
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            unlock.setEnabled(true);
                            Log.d(TAG, "onAnswer");
                            isTalk = true;
                            enableVideo = true;
                            isVideoOn = true;
                            if (enableVideo && isFirstOpenVideo) {
                                IntercomManager.openVideoCall();
                                isFirstOpenVideo = false;
                            }
                            // Answering only sends the request. answerAck then posts
                            // ANSWER_SUCCESS, and mHandler calls startTalking to switch audio and
                            // views.
                            IntercomManager.answerCall();
                        } else {
                            ToastUtils.showShort("请重启应用允许请求的权限");
                        }
                    }
                });
    }


    private void hangup() {
        Log.d(TAG, "hangup");
        mHangUpFlag = true;
        // Ends the call through the manager before finishing. onDestroy then sees mHangUpFlag and
        // does not terminate again.
        IntercomManager.terminateCall();

        finish();
    }

    public void onHangUp(View view) {
        hangup();

    }


    public void onAnswerHangUp(View view) {
        hangup();
    }


    public void onVideoChange(View view) {

        // This only asks for a change. enableVideo and the UI follow when the OPEN_VIDEO or
        // CLOSE_VIDEO ack arrives.
        if (!isVideoOn) {
            IntercomManager.videoChange(true);
        } else {
            IntercomManager.videoChange(false);
        }
    }

    private void onVideoStatusChange() {
        // Video shows as the ack reports it (isVideoOn, set from OPEN_VIDEO or CLOSE_VIDEO).
        enableVideo = isVideoOn;
        // On the first confirmed open, this also opens the video call and resumes the fragment.
        // Later confirmations only update the icon, placeholder and snapshot button.
        if (enableVideo && isFirstOpenVideo) {
            IntercomManager.openVideoCall();
            videoCallFragment.onResume();
            isFirstOpenVideo = false;
        }
        Drawable drawable;
        if (enableVideo) {
            drawable = getResources().getDrawable(R.mipmap.btn_video_on);
        } else {
            drawable = getResources().getDrawable(R.mipmap.btn_video_off);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        if (!enableVideo) {
            mDefaultImage.setVisibility(View.VISIBLE);
        } else {
            mDefaultImage.setVisibility(View.GONE);
        }

        mSnapShot.setEnabled(enableVideo);
    }


    /**
     * Used only as a delay. onTick does nothing, and onFinish restores the snapshot button
     * according to whether video is on at that moment.
     */
    private class DelayTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          例如 millisInFuture =1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public DelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (enableVideo) {
                mSnapShot.setEnabled(true);
            } else {
                mSnapShot.setEnabled(false);
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onCreate finished early, nothing was set up
        if (eventInfo == null) {
            return;
        }

        // Cancels the countdown so onFinish cannot touch views after the activity is destroyed.
        mDelayTimer.cancel();

        // Ends the call here when the activity was closed some other way, such as rcvHangUp or the
        // system destroying it.
        if (!mHangUpFlag) {
            hangup();
        }
        // Stops ringing, then releases any proximity wake lock, then removes every registration
        // made in onCreate and onResume.
        stopRinging();
        screenOff();

        IntercomManager.removeListener(this);
        mSensorManager.unregisterListener(this);
        unregisterReceiver(networkReceiver);
        mAudioManager.abandonAudioFocus(this);
        mSnaplist.clear();
        DialogUtils.dismissDialog();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and ends the call instead of just closing the screen.
            case KeyEvent.KEYCODE_BACK:
                hangup();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    private void screenOn() {
        if (mIncallWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
            // Releasing it at once leaves FLAG_KEEP_SCREEN_ON to keep the screen lit.
            mIncallWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "incall");

        }
        mIncallWakeLock.acquire();
        mIncallWakeLock.release();
        mIncallWakeLock = null;
    }

    private void screenOff() {
        if (mIncallWakeLock != null) {
            mIncallWakeLock.release();
            mIncallWakeLock = null;
        }
    }

    private void screenChange(boolean isOpen) {
        if (isOpen) {
            if (mIncallWakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the proximity sensor
                // is covered, for example when the phone is held to the ear during a call.
                // screenOff releases it in onDestroy.
                mIncallWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "leelencloud");
            }
            if (mIncallWakeLock != null) {
                mIncallWakeLock.acquire();
            }

        } else {
            // Called with false when no lock is held, this returns without doing anything.
            if (mIncallWakeLock == null) {
                return;
            }
            mIncallWakeLock.release();
            mIncallWakeLock = null;
        }
    }

    private void startRinging() {
        Log.i(TAG, "eventInfo.deviceName:" + eventInfo.deviceName);
        if (eventInfo.deviceName != null) {
            mIntercomDeviceName.setVisibility(View.VISIBLE);
            mIntercomDeviceName.setText(eventInfo.deviceName);
        }


        int mode = mAudioManager.getRingerMode();
        Log.d(TAG, "startRinging mode is " + mode);
        // Returning in silent mode skips both vibration and the ringtone.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        // The pattern waits 0 ms, vibrates 1000 ms, then pauses 1000 ms. Repeat index 1 loops from
        // the vibrate step, so the phone buzzes one second on and one second off until stopRinging
        // cancels it.
        if (mode == AudioManager.RINGER_MODE_VIBRATE || mode == AudioManager.RINGER_MODE_NORMAL) {
            if (mVibrator != null) {

                long[] pattern = {
                        0, 1000, 1000
                };
                mVibrator.vibrate(pattern, 1);
            }

        }

        // Vibrate mode only vibrates. Normal mode also switches to ringtone mode and plays the
        // default ringtone on the ring stream.
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        mAudioManager.setMode(AudioManager.MODE_RINGTONE);


        String ringtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
        AudioPlayer.getInstance().start(this, ringtone, AudioManager.STREAM_RING, true);

    }

    private void stopRinging() {

        AudioPlayer.getInstance().stop();
        if (mVibrator != null) {
            mVibrator.cancel();
            // Dropping the vibrator makes later stopRinging calls skip cancel. The audio mode is
            // reset to normal each time.
            mVibrator = null;
        }
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        Log.d(TAG, "stopRinging");
    }

    private void startTalking() {
        // Runs only from ANSWER_SUCCESS. It switches the views to the in-call layout, holds the
        // proximity lock and moves audio from ringing to a two-way call.
        isConnect = true;
        stopRinging();
        //通话中隐藏设备名称
        mIntercomDeviceName.setVisibility(View.GONE);
        changeView();
        screenChange(true);
        if (!isSoundOn) {
            IntercomManager.openAudioCall();
            isSoundOn = true;
        }
        if (!isMicroOn) {

            isMicroOn = true;
        }

        // Speakerphone is forced on, which matches enableSpeaker being true since onCreate, so the
        // first speaker toggle turns it off.
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
        }

        mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,
                AudioManager.ROUTE_ALL);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void monitorSuccess(int status) {

    }

    @Override
    public void monitorSuccess(int status, boolean b, boolean b1) {

    }

    @Override
    public void deviceCallSuccess(EventInfo eventInfo) {

    }

    @Override
    public void deviceHookSuccess() {

    }

    @Override
    public void openVideoAck(int status) {
        // Status 1 posts OPEN_VIDEO; any other value posts NET_ERROR. closeVideoAck, answerAck and
        // reconnectAck follow the same pattern.
        if (status == 1) {
            mHandler.sendEmptyMessage(OPEN_VIDEO);
        } else {
            mHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    @Override
    public void closeVideoAck(int status) {
        if (status == 1) {
            mHandler.sendEmptyMessage(CLOSE_VIDEO);
        } else {
            mHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    @Override
    public void leaveWordAck(int status) {

    }

    @Override
    public void answerAck(int status) {
        if (status == 1) {
            mHandler.sendEmptyMessage(ANSWER_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    @Override
    public void openAck(int status) {
        // Status 1 posts OPEN_SUCCESS. Any other value posts OPEN_FAIL, which also re-enables the
        // unlock button.
        if (status == 1) {
            mHandler.sendEmptyMessage(OPEN_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(OPEN_FAIL);
        }
    }

    @Override
    public void reconnectAck(int status) {
        Log.i(TAG, "reconnectAck:" + status);
        if (status == 1) {
            mHandler.sendEmptyMessage(RECONNECT);
        } else {
            mHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    @Override
    public void networkErr(int status) {
        Log.i(TAG, "networkErr:" + status);
        mHandler.sendEmptyMessage(NET_ERROR);
    }

    @Override
    public void networkBadAck() {
        mHandler.sendEmptyMessage(NET_BAD);
    }

    @Override
    public void videoStopAck() {
        mHandler.sendEmptyMessage(VIDEO_CLOSE);
    }

    @Override
    public void netStateAck() {
        mHandler.sendEmptyMessage(NET_STATE);
    }

    @Override
    public void rcvHookNotify(String s) {

    }

    @Override
    public void rcvHangUp(int status) {
        // The remote side hung up. finish leads to onDestroy, where mHangUpFlag is still false, so
        // hangup and terminateCall run there.
        finish();
    }

    @Override
    public void rcvFirstVideo() {

    }

    @Override
    public void playFirstVideo() {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void cameraOffline() {

    }

    @Override
    public void hangupReasonAck(String s) {

    }

    @Override
    public void wanLoginoutAck() {

    }

    @Override
    public void appCallSuccess(int i) {

    }

    @Override
    public void houseChangeAck(byte[] bytes) {

    }

    @Override
    public void transferCall(String s) {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
