package com.telvozo.cloud.intercom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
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
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.manager.IntercomManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.intercom.CloudServer;

/** The intercom's jobs from the Application's IntercomManager.init and its shipped settings, against the stand-in cloud server and door station. */
@RunWith(RobolectricTestRunner.class)
public class IntercomJobsTest {
    private static final String USER = "13800000000";
    private final IntercomHost h = new IntercomHost();

    @After
    public void tearDown() throws Exception {
        h.close();
    }

    /** The cloud server stand-in on the port of the app's shipped settings, acking USER's logon. */
    private CloudServer cloudUp() throws Exception {
        return new CloudServer(USER, h.app.getResources().getInteger(R.integer.intercom_server_port));
    }

    /** IntercomService's timer step, 20 ms each, run for ms of call time. */
    private static void advanceCallTimers(int ms) {
        // Each step stands for 20 ms, so there are ms/20 calls: 5000 gives 250 steps and 10000
        // gives 500. Only handleTimeouts is called; nothing waits.
        for (int t = 0; t < ms; t += 20) {
            CallManager.getInstance().handleTimeouts();
        }
    }

    private BaseConnect connect() {
        // Reads HeartbeatService's private connect field by reflection, so h.heartbeat must
        // already exist.
        return ReflectionHelpers.getField(h.heartbeat.get(), "connect");
    }

    /** The cloud server up: HeartbeatService connects and logs on. */
    private BaseConnect loggedOn() throws Exception {
        h.cloud = cloudUp();
        // heartbeat is tested first because connect() needs it; the pumping in until is what
        // creates it.
        h.until(() -> h.heartbeat != null && connect().logonState == BaseConnect.LogonState.LoggedOn);
        // The logon frame is taken off the queue, so later cloudGot calls start after it.
        assertArrayEquals(ProtocolConstants.APP_LOGON, h.cloud.received.poll().sourceId);
        return connect();
    }

    /** The next frame the cloud server got, the app's main looper running meanwhile: its source id. */
    private byte[] cloudGot() throws Exception {
        Protocol[] p = new Protocol[1];
        h.until(() -> (p[0] = h.cloud.received.poll()) != null);
        return p[0].sourceId;
    }

    /** A ring from a notification's callParam: the call screen opens with the ring's EventInfo and rings. */
    private IntercomCallActivity callScreen() throws Exception {
        h.doorUp();
        assertEquals(0, IntercomManager.startCall(IntercomHost.ring(), USER));
        return h.callScreen();
    }

    @Test
    public void cloudLogonAndRingPushAcked() throws Exception {
        loggedOn();
        h.cloud.push(IntercomHost.ring(), 7L);
        // until pumps, and this holds only once the push has reached IntercomService as a start
        // with an eventInfo extra.
        h.until(() -> !h.handed.isEmpty());
        // A blocking wait of up to 10 s without pumping; a timeout gives null and the next line
        // throws.
        Protocol ack = h.cloud.received.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(ProtocolConstants.PUSH_MSG, ack.sourceId);
        assertEquals(1, ack.typeFlag);
        assertEquals(ProtocolConstants.ACK_OK, ack.optionalByte);
        EventInfo ring = h.handed.get(0);
        assertEquals(256, ring.cmdType);
        assertEquals(IntercomHost.UID, ring.deviceUid);
        // 0x123456 is not in ring()'s JSON, so this value does not come from the ring text.
        assertEquals(0x123456L, ring.accountId);
    }

    /** The service's heartbeat tick (every 15 s): a heartbeat acked; one whose ack is missed by the next tick reconnects and logs on again. */
    @Test
    public void heartbeatAckedAndAMissedAckReconnects() throws Exception {
        BaseConnect connect = loggedOn();
        // Peeks the first task in the link's scheduler queue. Its delay must lie in (10000, 15000]
        // ms: the 15 s period less the time since it was scheduled.
        long next = ((ScheduledFuture<?>) connect.scheduler.getQueue().peek()).getDelay(TimeUnit.MILLISECONDS);
        assertTrue(next > 10000 && next <= 15000);
        // Runs the tick on the test thread instead of waiting 15 s.
        connect.heartbeatTask.run();
        assertArrayEquals(ProtocolConstants.HEARTBEAT, cloudGot());
        h.until(() -> connect.loggedOn);

        h.cloud.answerHeartbeats = false;
        // On the first tick a heartbeat goes out, and its ack never comes. On the second tick that
        // ack is still missing, so the link reconnects and the first frame is a logon.
        for (byte[] sent : new byte[][]{ProtocolConstants.HEARTBEAT, ProtocolConstants.APP_LOGON}) {
            connect.lastSendTime -= 15000; // the next tick, 15 s on
            connect.heartbeatTask.run();
            assertArrayEquals(sent, cloudGot());
        }
        // answerLogons is still on, so the new logon is acked.
        h.until(() -> connect.logonState == BaseConnect.LogonState.LoggedOn);
    }

    /** Connectivity broadcasts: the network lost drops the link, its return connects and logs on again. */
    @Test
    public void networkLossDropsTheLinkAndItsReturnLogsOn() throws Exception {
        BaseConnect connect = loggedOn();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the first one only records the state
        h.pump();
        for (boolean up : new boolean[]{false, true}) {
            // Mobile and Wi-Fi get the same state, so the app sees the network down, or up,
            // whichever type it checks.
            for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
                net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            }
            h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            h.pump();
            if (!up) {
                assertEquals(BaseConnect.SocketState.None, connect.socketState);
                assertEquals(BaseConnect.LogonState.None, connect.logonState);
                Thread.sleep(300); // a while offline: the receive side sees its socket closed
            }
        }
        // After the network returns, the first frame the cloud gets is a fresh logon.
        assertArrayEquals(ProtocolConstants.APP_LOGON, cloudGot());
        h.until(() -> connect.logonState == BaseConnect.LogonState.LoggedOn);
    }

    @Test
    public void logonNotAckedWithin3sReconnects() throws Exception {
        h.cloud = cloudUp();
        // The cloud stays silent to logons, so the app's own logon timeout has to fire.
        h.cloud.answerLogons = false;
        h.until(() -> h.cloud.received.size() == 1);
        // Moves the main looper's clock 3 s, so the unanswered logon's timeout comes due.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        h.until(() -> h.cloud.received.size() == 2);
        // Both frames, the first logon and its retry, must be logons.
        for (Protocol logon : h.cloud.received) {
            assertArrayEquals(ProtocolConstants.APP_LOGON, logon.sourceId);
        }
    }

    @Test
    public void ringOpensCallScreenWithVideo() throws Exception {
        callScreen();
        // 0x0120 is 288, the open-video command of videoOffThenOn.
        h.doorReceived(0x0120);
        h.until(() -> CallManager.getInstance().ioCtrlTimer.timeOut == 0); // its ack stops the 10 s request timer
        // poll waits up to 10 s without pumping; the decoded frame must equal SPS byte for byte.
        assertArrayEquals(IntercomHost.SPS, LinphoneManager.getLc().decodedVideo.poll(10, TimeUnit.SECONDS));
    }

    /** The phone in vibrate mode: a ring vibrates. */
    @Test
    public void ringInVibrateModeVibrates() throws Exception {
        ((AudioManager) h.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The ringer mode is set before the door is up and the ring arrives.
        h.doorUp();
        assertEquals(0, IntercomManager.startCall(IntercomHost.ring(), USER));
        // openedCallScreen is used instead of callScreen, so the ringtone-playing check is not
        // made in vibrate mode.
        h.openedCallScreen();
        assertTrue(shadowOf((Vibrator) h.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void answerOpenDoorAndTimedHangUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        activity.findViewById(R.id.answer).performClick();
        // The second field is the message's SDP; after the answer it must offer an audio back
        // channel.
        String hook = h.doorReceived(0x0102)[1];
        assertTrue(hook, hook.contains("AudioBackChannel="));
        h.until(() -> !AudioPlayer.getInstance().isPlaying() && CallManager.getInstance().sendState == 5);
        // The first microphone frame the door gets must be 32 bytes long, within 10 s.
        assertEquals(32, h.door.micFrames.poll(10, TimeUnit.SECONDS).length);

        activity.findViewById(R.id.unlock).performClick();
        h.doorReceived(0x0122);
        // A timeOut of 5000 is the countdown that advanceCallTimers(5000), 250 steps, runs out;
        // the app then hangs up with Reason=6.
        h.until(() -> h.door.doorOpened && CallManager.getInstance().ioCtrlTimer.timeOut == 5000);
        advanceCallTimers(5000);
        assertTrue(h.doorReceived(0x0105)[1].contains("Reason=6"));
        h.until(activity::isFinishing);
        // avIndex -1 marks the closed session, as in userHangsUp's wait.
        assertEquals(-1, IntercomClient.getInstance().avIndex);
    }

    @Test
    public void userHangsUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        activity.findViewById(R.id.hangup).performClick();
        // A user's hang-up carries Reason=0; the timed one carries Reason=6.
        assertTrue(h.doorReceived(0x0105)[1].contains("Reason=0"));
        // the session closes first, then the call state goes back to idle
        h.until(() -> IntercomClient.getInstance().avIndex == -1 && CallManager.getInstance().sendState == 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doorHangsUp() throws Exception {
        IntercomCallActivity activity = callScreen();
        // Waits for the open-video command first, so the door's hang-up comes during an open call.
        h.doorReceived(0x0120);
        h.door.hangUp("0");
        // Two separate waits, so the order in which the screen finishes and the session closes is
        // not fixed.
        h.until(activity::isFinishing);
        h.until(() -> IntercomClient.getInstance().avIndex == -1);
    }

    /** Open door refused busy (273), then not answered in 10 s: both reach the screen as a failed unlock. */
    @Test
    public void busyAndMissingAcksFailTheUnlock() throws Exception {
        IntercomCallActivity activity = callScreen();
        h.doorReceived(0x0120);
        // 0x0111 is 273; the door answers the next unlock with that code.
        h.door.replyCode = 0x0111;
        activity.findViewById(R.id.unlock).performClick();
        h.doorReceived(0x0122);
        // The button is disabled while an unlock is pending and enabled again once it fails.
        h.until(() -> activity.findViewById(R.id.unlock).isEnabled());

        // With replyCode 0 this unlock goes unanswered and is left to the request timer.
        h.door.replyCode = 0;
        activity.findViewById(R.id.unlock).performClick();
        h.doorReceived(0x0122);
        assertFalse(activity.findViewById(R.id.unlock).isEnabled());
        // 10000 ms is 500 steps, the full run of the 10 s request timer.
        advanceCallTimers(10000);
        h.until(() -> activity.findViewById(R.id.unlock).isEnabled());
        assertFalse(h.door.doorOpened);
    }

    /** The first open-video ack shows the video; the video button closes it (289) and opens it again (288). */
    @Test
    public void videoOffThenOn() throws Exception {
        IntercomCallActivity activity = callScreen();
        // defaultimage covers the view while there is no video; captureImage is enabled only while
        // video shows.
        View placeholder = activity.findViewById(R.id.defaultimage), snap = activity.findViewById(R.id.captureImage);
        h.until(() -> placeholder.getVisibility() == View.GONE && snap.isEnabled());
        activity.findViewById(R.id.video).performClick();
        h.doorReceived(0x0121);
        h.until(() -> placeholder.getVisibility() == View.VISIBLE && !snap.isEnabled());
        // Cleared so the last wait proves frames arrive after the reopen, not left over from
        // before the close.
        LinphoneManager.getLc().decodedVideo.clear();
        activity.findViewById(R.id.video).performClick();
        h.doorReceived(0x0120);
        h.until(() -> placeholder.getVisibility() == View.GONE && snap.isEnabled());
        h.until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
    }

    @Test
    public void snapshotSavesTheLastFrame() throws Exception {
        IntercomCallActivity activity = callScreen();
        h.until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        activity.findViewById(R.id.captureImage).performClick();
        // The activity's private snapshot list, read by reflection; its first entry is the saved
        // file's path.
        List<String> shots = ReflectionHelpers.getField(activity, "mSnaplist");
        // The file holds the last decoded frame's bytes as they are, here SPS.
        assertArrayEquals(IntercomHost.SPS, Files.readAllBytes(Paths.get(shots.get(0))));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialogTips);
        assertEquals(h.app.getString(R.string.snapimage_success), tip.getText().toString());
    }

    /** The network comes back during a call: a new session, 260 acked, then video and the microphone flow again. */
    @Test
    public void reconnectRestoresVideoAndAudio() throws Exception {
        callScreen();
        h.until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        for (int i = 0; i < 2; i++) { // the screen's first network broadcast only reports the state
            // Sent without pumping; the until inside doorReceived pumps and delivers them.
            h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // 0x0104 is 260; like the answer, it offers an audio back channel.
        assertTrue(h.doorReceived(0x0104)[1].contains("AudioBackChannel="));
        h.until(() -> LinphoneManager.getLc().decodedVideo.poll() != null);
        h.until(() -> h.door.micFrames.poll() != null);
    }
}
