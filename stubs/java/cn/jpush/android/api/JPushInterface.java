// Stand-in for JPush 3.x/JCore 2.x (cn.jpush, cn.jiguang): not served here, and the push service itself
// is outside; messages come only through JPushInterface's own delivery methods. Called members only.
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

/**
 * The push client: once initialised with the user's consent it is registered and connected, keeps
 * the alias, and answers every operation through a broadcast to the app's JPushMessageReceiver
 * (declared in the manifest for ACTION_RECEIVE_MESSAGE).
 */
public final class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.standin.KIND";
    public static final String EXTRA_DATA = "cn.jpush.standin.DATA";
    private static final String CHANNEL = "jpush_default";
    /** Error code of an operation asked for while the client is not running. */
    private static final int ERROR_NOT_RUNNING = -1;

    private static boolean sDebug;
    /** The Application the client runs in (a host may start a new one, as Robolectric does per test). */
    private static Context sRunningIn;
    private static int sNextNotificationId = 1;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Starts the client unless the user refused consent (JCollectionAuth). */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences sp = prefs(app);
        if (running(app) || !sp.getBoolean("auth", true)) return;
        sRunningIn = app;
        String id = sp.getString("registrationId", null);
        if (id == null) {
            // The registration id is a random UUID made on the device and kept in preferences in
            // this stub; in JPush the push service assigns it.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registrationId", id).apply();
        }
        send(app, "register", id);
        send(app, "connected", Boolean.TRUE);
    }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        Context app = context.getApplicationContext();
        if (running(app)) prefs(app).edit().putString("alias", alias).apply();
        send(app, "alias", new JPushMessage(alias, sequence, running(app) ? 0 : ERROR_NOT_RUNNING));
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        Context app = context.getApplicationContext();
        if (running(app)) prefs(app).edit().remove("alias").apply();
        send(app, "alias", new JPushMessage(null, sequence, running(app) ? 0 : ERROR_NOT_RUNNING));
    }

    /** The push channel of this stand-in: hands a custom message to the running client. */
    public static synchronized void deliverCustomMessage(Context context, CustomMessage message) {
        Context app = context.getApplicationContext();
        if (running(app)) send(app, "message", message);
    }

    /**
     * The push channel of this stand-in: shows the notification; the receiver hears of its arrival,
     * and of its opening or dismissal through the notification's own intents.
     */
    public static synchronized void deliverNotification(Context context, NotificationMessage message) {
        Context app = context.getApplicationContext();
        if (!running(app)) return;
        if (message.notificationId == 0) message.notificationId = sNextNotificationId++;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = app.getApplicationInfo().icon;
        nm.notify(message.notificationId, new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true)
                .setContentIntent(pending(app, "opened", message))
                .setDeleteIntent(pending(app, "dismissed", message))
                .build());
        send(app, "arrived", message);
    }

    private static PendingIntent pending(Context app, String kind, NotificationMessage message) {
        int code = message.notificationId * 2 + ("opened".equals(kind) ? 0 : 1);
        return PendingIntent.getBroadcast(app, code, intent(app, kind, message), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent intent(Context app, String kind, Serializable data) {
        return new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_DATA, data);
    }

    private static void send(Context app, String kind, Serializable data) {
        if (sDebug) Log.d("JPush", kind + " " + data);
        app.sendBroadcast(intent(app, kind, data));
    }

    private static boolean running(Context app) {
        return sRunningIn == app;
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }
}
