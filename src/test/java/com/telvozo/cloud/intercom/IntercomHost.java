/*
 * Does the host's part that Robolectric leaves out for the intercom tests. The service starts the
 * app only records become running IntercomService and HeartbeatService instances, and the
 * IntercomCallActivity the app starts is built and opened. Tests wait with until, which keeps
 * pumping those starts and the main looper until a condition holds or 10 s of wall time pass. A
 * test brings up the door station with doorUp and the cloud server by setting cloud, triggers a
 * ring, then takes the screen from callScreen or openedCallScreen. The constructor trims and close
 * resets the CallManager singleton, so each test starts from the same call state.
 */
package com.telvozo.cloud.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.intercom.call.CallManager;

import com.dratavia.ideallife.activity.IntercomCallActivity;
import com.dratavia.ideallife.utils.AudioPlayer;
import com.melrarel.LinphoneManager;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.service.HeartbeatService;
import com.telvozo.cloud.intercom.service.IntercomService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.intercom.CloudServer;
import standin.intercom.DoorStation;

/** The host's part for the intercom tests: the services the app starts, the peers, the call screen the app opens. */
public class IntercomHost implements AutoCloseable {
    public static final String UID = "DOORUID0000000000001";
    /**
     * The one video frame doorUp queues on the door station; tests compare decoded video and a
     * saved snapshot with it byte for byte.
     */
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42};
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<IntercomService> intercom;
    public ServiceController<HeartbeatService> heartbeat;
    public final List<EventInfo> handed = new CopyOnWriteArrayList<>();
    public CloudServer cloud;
    public DoorStation door;
    public ActivityController<IntercomCallActivity> screen;

    public IntercomHost() {
        // CallManager is a singleton that outlives one test, so listeners from earlier hosts are
        // still in this list; every entry but the last is removed. An empty list makes the sublist
        // bounds invalid and throws.
        List<IntercomListener> listeners = CallManager.getInstance().listeners;
        listeners.subList(0, listeners.size() - 1).clear(); // only this Application's listener
    }

    @Override
    public void close() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (heartbeat != null) {
            heartbeat.destroy();
        }
        if (intercom != null) {
            intercom.destroy();
        }
        // Clears the singleton's call state and queued events, which would otherwise carry into
        // the next test's first call.
        CallManager.getInstance().forceReset2();
        CallManager.getInstance().pendingEvents.clear();
        for (AutoCloseable peer : new AutoCloseable[]{cloud, door}) {
            if (peer != null) {
                peer.close();
            }
        }
    }

    /** Hands what the app started to its services (Robolectric only records starts), then runs the main looper. */
    public void pump() {
        // Drains every start recorded so far; Robolectric keeps them in a queue without running
        // them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(IntercomService.class.getName())) {
                // Only the first IntercomService start creates the service; every start, the first
                // included, is then delivered as a start command with start id 1.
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
        // Runs the main-looper tasks due now without moving its clock; starts those tasks make are
        // picked up by the next pump.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first pump, so one already true returns at once. The
        // limit is wall time, so delayed looper tasks never come due while waiting.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pump();
            Thread.sleep(10);
        }
    }

    /** The next message of this command the door station got (command, SDP). */
    public String[] doorReceived(int cmd) throws Exception {
        // The one-element array lets the lambda keep the polled message. Each check takes one
        // message off the queue, so messages of other commands that arrive meanwhile are dropped.
        // The first field is the command in decimal, so 0x0100 gives "256".
        String[][] m = new String[1][];
        until(() -> (m[0] = door.received.poll()) != null && m[0][0].equals(String.valueOf(cmd)));
        return m[0];
    }

    public static String ring() {
        // The pid is the current milliseconds followed by 0001, so rings sent in different
        // milliseconds differ. cmdType 256 is 0x0100, the command openedCallScreen waits for at
        // the door, and deviceName is what it checks.
        return "{\"pid\":\"" + System.currentTimeMillis() + "0001\",\"validTime\":60,\"cmdType\":256,\"deviceUid\":\"" + UID
                + "\",\"deviceNo\":\"00010002\",\"houseNo\":\"01020304\",\"deviceType\":774,\"deviceName\":\"Gate 1\"}";
    }

    /** The door station up, streaming video, and the phone's ringtone and permissions as a device has them. */
    public void doorUp() throws Exception {
        door = new DoorStation(UID, "admin", "<AV_PASSWORD>");
        door.videoFrames.add(SPS);
        LinphoneManager.getLc().decodedVideo.clear();
        // Registers the default ringtone with the shadow media player as 60000 ms long with no
        // preparation delay, so the app can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        pump();
    }

    /** After a ring: the door station got the call, and the call screen the app started opens with the ring and rings. */
    public IntercomCallActivity callScreen() throws Exception {
        IntercomCallActivity activity = openedCallScreen();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        return activity;
    }

    /** After a ring: the door station got the call, and the call screen the app started opens with the ring. */
    public IntercomCallActivity openedCallScreen() throws Exception {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(IntercomCallActivity.class.getName()));
        assertEquals("Gate 1", ((EventInfo) started[0].getSerializableExtra("eventInfo")).deviceName);
        assertEquals("256", doorReceived(0x0100)[0]);
        // setup takes the activity through create, start and resume with the intent the app
        // started; the controller is kept for close.
        screen = Robolectric.buildActivity(IntercomCallActivity.class, started[0]).setup();
        return screen.get();
    }
}
