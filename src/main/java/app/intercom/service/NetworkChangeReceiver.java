/*
 * Reports network reachability changes to HeartbeatService from connectivity broadcasts, counting
 * the network as reachable when either mobile or Wi-Fi is connected. The first broadcast only
 * records a baseline. After that, repeats within 1 s with an unchanged state are ignored. The time
 * and state of every broadcast are saved on the service at the end.
 */
package app.intercom.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.telvozo.cloud.intercom.service.HeartbeatService;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * 网络变化的广播接收者
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public final HeartbeatService service;

    public NetworkChangeReceiver(HeartbeatService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        IntercomLogUtils.v("HeartbeatService", "onReceive, action " + action);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE, and types 0 and 1 are
            // TYPE_MOBILE and TYPE_WIFI.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo oNetWorkInfo = connectivityManager.getNetworkInfo(0);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(1);
            boolean mobileOk = oNetWorkInfo != null && oNetWorkInfo.isConnected();
            boolean wifiOk = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean currReachable = mobileOk || wifiOk;
            // A last-broadcast time of 0 means nothing has been recorded yet, so this broadcast
            // only sets the baseline.
            if (HeartbeatService.getLastBroadcastTime(this.service) == 0L) {
                IntercomLogUtils.i("HeartbeatService", "First receive network change broadcast, do nothing.");
            } else if (SystemClock.elapsedRealtime() - HeartbeatService.getLastBroadcastTime(this.service) < 1000L && HeartbeatService.isLastConnected(this.service) == currReachable) {
                IntercomLogUtils.i("HeartbeatService", "With the last receive broadcast interval < 1s and the connection state is unchanged, do nothing.");
            } else {
                if (currReachable) {
                    IntercomLogUtils.i("HeartbeatService", "network connected");
                    HeartbeatService.onNetworkConnected(this.service);
                } else {
                    IntercomLogUtils.w("HeartbeatService", "network disconnected");
                    HeartbeatService.onNetworkDisconnected(this.service);
                }
            }

            // These values are saved even for ignored broadcasts, so a run of identical broadcasts
            // each under 1 s apart stays suppressed.
            HeartbeatService.setLastBroadcastTime(this.service, SystemClock.elapsedRealtime());
            HeartbeatService.setLastConnected(this.service, currReachable);
        }

    }
}
