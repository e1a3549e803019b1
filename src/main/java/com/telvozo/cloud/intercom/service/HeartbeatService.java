/*
 * Owns one IntercomConnect for the service's lifetime. onCreate builds it from IntercomUser,
 * schedules its heartbeatTask on a one-thread scheduler and listens for connectivity broadcasts.
 * The static methods let NetworkChangeReceiver, which is given this service, reset or restart the
 * link and keep its last broadcast time and connection state here. onDestroy undoes all of it.
 */
package com.telvozo.cloud.intercom.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import app.intercom.client.IntercomConnect;
import app.intercom.service.NetworkChangeReceiver;

import com.telvozo.cloud.intercom.common.IntercomUser;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the cloud link (IntercomConnect) to the server of IntercomUser logged on: a heartbeat
 * tick every half heartbeat interval connects, logs on or sends the heartbeat; network changes
 * reconnect it.
 */
public class HeartbeatService extends Service {
    private static final String TAG = "HeartbeatService";

    private IntercomConnect connect;
    private NetworkChangeReceiver networkReceiver;
    private long lastBroadcastTime;
    private boolean lastConnected;

    public static long getLastBroadcastTime(HeartbeatService service) {
        return service.lastBroadcastTime;
    }

    public static void setLastBroadcastTime(HeartbeatService service, long time) {
        service.lastBroadcastTime = time;
    }

    public static boolean isLastConnected(HeartbeatService service) {
        return service.lastConnected;
    }

    public static void setLastConnected(HeartbeatService service, boolean connected) {
        service.lastConnected = connected;
    }

    public static void onNetworkConnected(HeartbeatService service) {
        // Reset before startConnect so the new connection starts from a cleared state rather than
        // the one the lost network left.
        service.connect.reset();
        service.connect.startConnect();
    }

    public static void onNetworkDisconnected(HeartbeatService service) {
        service.connect.reset();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntercomUser user = IntercomUser.getInstance();
        user.load(this);
        IntercomLogUtils.i(TAG, "onCreate(): server " + user.getServerHost() + ":" + user.getServerPort());
        connect = new IntercomConnect(this, user.getServerHost(), user.getServerPort(), user.getUsername(), user.getPassword());
        connect.scheduler = new ScheduledThreadPoolExecutor(1);
        // The period is heartbeatInterval / 2 seconds by integer division, e.g. 60 gives a tick
        // every 30 s; an interval below 2 gives period 0, which scheduleAtFixedRate rejects with
        // IllegalArgumentException.
        connect.scheduler.scheduleAtFixedRate(connect.heartbeatTask, 0, connect.heartbeatInterval / 2, TimeUnit.SECONDS);
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification id 2 keeps this service's notification apart from IntercomService's id 1.
        IntercomService.startInForeground(this, 2);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver goes first, so a late connectivity broadcast cannot restart the link while
        // it is being torn down.
        unregisterReceiver(networkReceiver);
        connect.scheduler.shutdownNow();
        connect.timer.cancel();
        connect.reset();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
