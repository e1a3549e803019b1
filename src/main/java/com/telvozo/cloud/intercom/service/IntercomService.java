/*
 * Bridges intents to the event loop: onStartCommand appends any carried EventInfo to
 * eventInfoList, and IntercomTimerTask on a single scheduler thread takes from it. The static
 * accessors give that task and IntercomHandler the queue and lastTimeoutCheckTime. The list is the
 * state shared between the main thread and the scheduler thread.
 */
package com.telvozo.cloud.intercom.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.intercom.service.IntercomHandler;
import app.intercom.service.IntercomTimerTask;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The intercom event loop: each start intent may carry an EventInfo ("eventInfo"), queued here;
 * IntercomTimerTask runs every 10 ms, advancing the call timers each 20 ms and handling one queued
 * event per run. It runs in the foreground and restarts itself when stopped.
 */
public class IntercomService extends Service {
    private static final String TAG = "IntercomService";
    private static final String CHANNEL_ID = "intercom";

    /**
     * Synchronized because the main thread adds while the timer thread reads and removes;
     * iterating it still needs a lock on the list.
     */
    private final List<EventInfo> eventInfoList = Collections.synchronizedList(new ArrayList<EventInfo>());
    private long lastTimeoutCheckTime;
    private ScheduledExecutorService scheduler;
    private IntercomHandler handler;

    public static long getLastTimeoutCheckTime(IntercomService service) {
        return service.lastTimeoutCheckTime;
    }

    public static void setLastTimeoutCheckTime(IntercomService service, long time) {
        service.lastTimeoutCheckTime = time;
    }

    public static List getEventInfoList(IntercomService service) {
        return service.eventInfoList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntercomLogUtils.i(TAG, "onCreate()");
        handler = new IntercomHandler(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // One thread runs the task, so two runs never overlap even when one overruns its 10 ms
        // period; later runs then start late.
        scheduler.scheduleAtFixedRate(new IntercomTimerTask(this), 0, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, since each startForegroundService call requires the service to
        // enter the foreground.
        startInForeground(this, 1);
        // The intent is null when the system restarts the sticky service, so nothing is queued
        // then.
        EventInfo eventInfo = intent == null ? null : (EventInfo) intent.getSerializableExtra("eventInfo");
        if (eventInfo != null) {
            IntercomLogUtils.i(TAG, "onStartCommand(): " + eventInfo);
            eventInfoList.add(eventInfo);
        }
        return START_STICKY;
    }

    /** Runs a service of the intercom in the foreground, under the intercom's notification channel. */
    static void startInForeground(Service service, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls are harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_LOW));
        }
        service.startForeground(id, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels further timer runs before message 100 is sent to the handler.
        scheduler.shutdownNow();
        handler.sendEmptyMessage(100);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
