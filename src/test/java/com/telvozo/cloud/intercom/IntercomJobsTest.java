package com.telvozo.cloud.intercom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.intercom.connect.BaseConnect;
import app.intercom.connect.Protocol;
import app.intercom.constant.ProtocolConstants;

import com.dratavia.ideallife.R;
import com.dratavia.ideallife.activity.IntercomCallActivity;
import com.dratavia.ideallife.utils.AudioPlayer;
import com.melrarel.LinphoneManager;
import com.telvozo.cloud.intercom.common.IntercomUser;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.manager.IntercomManager;
import com.telvozo.cloud.intercom.service.HeartbeatService;
import com.telvozo.cloud.intercom.service.IntercomService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.intercom.CloudServer;
import standin.intercom.DoorStation;

/** The intercom's jobs from the Application's IntercomManager.init, against the stand-in cloud server and door station. */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest {
    private static final String USER = "13800000000", UID = "DOORUID0000000000001";
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42};
    private Application app;
    private ServiceController<IntercomService> intercom;
    private ServiceController<HeartbeatService> heartbeat;
    private final List<EventInfo> handed = new CopyOnWriteArrayList<>();
    private CloudServer cloud;
    private DoorStation door;
    private ActivityController<IntercomCallActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        List<IntercomListener> listeners = CallManager.getInstance().listeners;
        listeners.subList(0, listeners.size() - 1).clear(); // only this Application's listener
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (heartbeat != null) {
            heartbeat.destroy();
        }
        if (intercom != null) {
            intercom.destroy();
        }
        CallManager.getInstance().forceReset2();
        CallManager.getInstance().pendingEvents.clear();
        for (AutoCloseable peer : new AutoCloseable[]{cloud, door}) {
            if (peer != null) {
                peer.close();
            }
        }
    }

    private void settings(int port) {
        app.getSharedPreferences(IntercomUser.PREFS, 0).edit().putLong("account_id", 0x123456L).putString("username", USER)
                .putString("password", "5f4dcc3b5aa765d61d8327deb882cf99").putString("server_host", "127.0.0.1").putInt("server_port", port).commit();
    }

    /** Hands what the app started to its services (Robolectric only records starts), then runs the main looper. */
    private void pump() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(IntercomService.class.getName())) {
                if (intercom == null) {
                    intercom = Robolectric.buildService(IntercomService.class, i).create();
                }
                EventInfo e = (EventInfo) i.getSerializableExtra("eventInfo");
                if (e != null) {
                    handed.add(e);
                }
                intercom.withIntent(i).startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(HeartbeatService.class.getName()) && heartbeat == null) {
                heartbeat = Robolectric.buildService(HeartbeatService.class, i).create().startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pump();
            Thread.sleep(10);
        }
    }

    /** IntercomService's timer step, 20 ms each, run for ms of call time. */
    private static void advanceCallTimers(int ms) {
        for (int t = 0; t < ms; t += 20) {
            CallManager.getInstance().handleTimeouts();
        }
    }

    /** The next message of this command the door station got (command, SDP). */
    private String[] doorReceived(int cmd) throws Exception {
        String[][] m = new String[1][];
        until(() -> (m[0] = door.received.poll()) != null && m[0][0].equals(String.valueOf(cmd)));
        return m[0];
    }

    private static String ring() {
        return "{\"pid\":\"" + System.currentTimeMillis() + "0001\",\"validTime\":60,\"cmdType\":256,\"deviceUid\":\"" + UID
                + "\",\"deviceNo\":\"00010002\",\"houseNo\":\"01020304\",\"deviceType\":774,\"deviceName\":\"Gate 1\"}";
    }

    /** A ring from a notification's callParam: the call screen opens with the ring's EventInfo and rings. */
    private IntercomCallActivity callScreen() throws Exception {
        door = new DoorStation(UID, "admin", "<AV_PASSWORD>");
        door.videoFrames.add(SPS);
        LinphoneManager.getLc().decodedVideo.clear();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        pump();
        assertEquals(0, IntercomManager.startCall(ring(), USER));
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(IntercomCallActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Gate 1", ((EventInfo) started[0].getSerializableExtra("eventInfo")).deviceName);
        assertEquals("256", doorReceived(0x0100)[0]);
        screen = Robolectric.buildActivity(IntercomCallActivity.class, started[0]).setup();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        return screen.get();
    }

    @Test
    public void cloudLogonAndRingPushAcked() throws Exception {
        cloud = new CloudServer(USER);
        settings(cloud.port);
        until(() -> heartbeat != null && ((BaseConnect) ReflectionHelpers.getField(heartbeat.get(), "connect")).logonState == BaseConnect.LogonState.LoggedOn);
        Protocol logon = cloud.received.poll();
        assertArrayEquals(ProtocolConstants.APP_LOGON, logon.sourceId);

        cloud.push(ring(), 7L);
        until(() -> !handed.isEmpty());
        Protocol ack = cloud.received.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(ProtocolConstants.PUSH_MSG, ack.sourceId);
        assertEquals(1, ack.typeFlag);
        assertEquals(ProtocolConstants.ACK_OK, ack.optionalByte);
        EventInfo ring = handed.get(0);
        assertEquals(256, ring.cmdType);
        assertEquals(UID, ring.deviceUid);
        assertEquals(0x123456L, ring.accountId);
    }

    @Test
    public void logonNotAckedWithin3sReconnects() throws Exception {
        cloud = new CloudServer(USER);
        cloud.answerLogons = false;
        settings(cloud.port);
        until(() -> cloud.received.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        until(() -> cloud.received.size() == 2);
        for (Protocol logon : cloud.received) {
            assertArrayEquals(ProtocolConstants.APP_LOGON, logon.sourceId);
        }
    }

    @Test
    public void ringOpensCallScreenWithVideo() throws Exception {
        callScreen();
        doorReceived(0x0120);
        until(() -> CallManager.getInstance().ioCtrlTimer.timeOut == 0); // its ack stops the 10 s request timer
        assertArrayEquals(SPS, LinphoneManager.getLc().decodedVideo.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void answerOpenDoorAndTimedHangUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        activity.findViewById(R.id.answer).performClick();
        String hook = doorReceived(0x0102)[1];
        assertTrue(hook, hook.contains("AudioBackChannel="));
        until(() -> !AudioPlayer.getInstance().isPlaying() && CallManager.getInstance().sendState == 5);
        assertEquals(32, door.micFrames.poll(10, TimeUnit.SECONDS).length);

        activity.findViewById(R.id.unlock).performClick();
        doorReceived(0x0122);
        until(() -> door.doorOpened && CallManager.getInstance().ioCtrlTimer.timeOut == 5000);
        advanceCallTimers(5000);
        assertTrue(doorReceived(0x0105)[1].contains("Reason=6"));
        until(activity::isFinishing);
        assertEquals(-1, IntercomClient.getInstance().avIndex);
    }

    @Test
    public void userHangsUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        activity.findViewById(R.id.hangup).performClick();
        assertTrue(doorReceived(0x0105)[1].contains("Reason=0"));
        // the session closes first, then the call state goes back to idle
        until(() -> IntercomClient.getInstance().avIndex == -1 && CallManager.getInstance().sendState == 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doorHangsUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        doorReceived(0x0120);
        door.hangUp("0");
        until(activity::isFinishing);
        until(() -> IntercomClient.getInstance().avIndex == -1);
    }

    /** Open door refused busy (273), then not answered in 10 s: both reach the screen as a failed unlock. */
    @Test
    public void busyAndMissingAcksFailTheUnlock() throws Exception {
        IntercomCallActivity activity = callScreen();
        doorReceived(0x0120);
        door.replyCode = 0x0111;
        activity.findViewById(R.id.unlock).performClick();
        doorReceived(0x0122);
        until(() -> activity.findViewById(R.id.unlock).isEnabled());

        door.replyCode = 0;
        activity.findViewById(R.id.unlock).performClick();
        doorReceived(0x0122);
        assertFalse(activity.findViewById(R.id.unlock).isEnabled());
        advanceCallTimers(10000);
        until(() -> activity.findViewById(R.id.unlock).isEnabled());
        assertFalse(door.doorOpened);
    }

    /** The first open-video ack shows the video; the video button closes it (289) and opens it again (288). */
    @Test
    public void videoOffThenOn() throws Exception {
        IntercomCallActivity activity = callScreen();
        View placeholder = activity.findViewById(R.id.defaultimage), snap = activity.findViewById(R.id.captureImage);
        until(() -> placeholder.getVisibility() == View.GONE && snap.isEnabled());
        activity.findViewById(R.id.video).performClick();
        doorReceived(0x0121);
        until(() -> placeholder.getVisibility() == View.VISIBLE && !snap.isEnabled());
        LinphoneManager.getLc().decodedVideo.clear();
        activity.findViewById(R.id.video).performClick();
        doorReceived(0x0120);
        until(() -> placeholder.getVisibility() == View.GONE && snap.isEnabled());
        until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
    }

    @Test
    public void snapshotSavesTheLastFrame() throws Exception {
        IntercomCallActivity activity = callScreen();
        until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        activity.findViewById(R.id.captureImage).performClick();
        List<String> shots = ReflectionHelpers.getField(activity, "mSnaplist");
        assertArrayEquals(SPS, Files.readAllBytes(Paths.get(shots.get(0))));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialogTips);
        assertEquals(app.getString(R.string.snapimage_success), tip.getText().toString());
    }

    /** The network comes back during a call: a new session, 260 acked, then video and the microphone flow again. */
    @Test
    public void reconnectRestoresVideoAndAudio() throws Exception {
        callScreen();
        until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        for (int i = 0; i < 2; i++) { // the screen's first network broadcast only reports the state
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        assertTrue(doorReceived(0x0104)[1].contains("AudioBackChannel="));
        until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        until(() -> door.micFrames.poll() != null);
    }
}
