// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    public interface OnNetworkStatusChangedListener {
        void onDisconnected();

        void onConnected(NetworkType networkType);
    }

    private static final Set<OnNetworkStatusChangedListener> LISTENERS = new CopyOnWriteArraySet<>();
    private static NetworkType sLastType;
    private static Context sRegisteredOn;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetworkType.NETWORK_NO;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkType mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            // Other subtypes, such as LTE_CA, give NETWORK_UNKNOWN here; utilcode counts LTE_CA as
            // 4G, and reads the subtype name so TD-SCDMA, WCDMA and CDMA2000 count as 3G.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** Listeners hear of changes of the active network, as the connectivity broadcasts report them. */
    @SuppressWarnings("deprecation")
    public static void registerNetworkStatusChangedListener(OnNetworkStatusChangedListener listener) {
        if (listener == null) return;
        synchronized (LISTENERS) {
            Context app = Utils.getApp();
            if (sRegisteredOn != app) {
                sRegisteredOn = app;
                sLastType = getNetworkType();
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        NetworkType type = getNetworkType();
                        if (type == sLastType) return;
                        sLastType = type;
                        for (OnNetworkStatusChangedListener l : LISTENERS) {
                            if (type == NetworkType.NETWORK_NO) l.onDisconnected();
                            else l.onConnected(type);
                        }
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            LISTENERS.add(listener);
        }
    }

    /** Checks off the main thread that the host answers, and reports on the main thread. */
    public static void isAvailableByPingAsync(final String host, final Utils.Callback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = isReachable(host);
                if (callback != null) Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCall(ok);
                    }
                });
            }
        }, "NetworkUtils-ping").start();
    }

    /**
     * This is not a shell ping as in utilcode: it tries InetAddress.isReachable, then a TCP
     * connect to port 80. A null or empty host resolves to loopback here, while utilcode falls
     * back to a default address.
     */
    private static boolean isReachable(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            if (address.isReachable(2000)) return true;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, 80), 3000);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
