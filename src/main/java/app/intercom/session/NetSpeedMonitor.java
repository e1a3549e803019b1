/*
 * Keeps one baseline of received bytes and time across all calls, so callers pass the same uid
 * every time.
 */
package app.intercom.session;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Receive speed of the app's uid since the previous call, in bytes per second.
 */
public class NetSpeedMonitor {
    private static class NetSpeedMonitorHolder {
        private static final NetSpeedMonitor instance = new NetSpeedMonitor();
    }

    private long lastBytes = -1;
    private long lastTime;

    public static synchronized NetSpeedMonitor getInstance() {
        return NetSpeedMonitorHolder.instance;
    }

    public synchronized long getSpeed(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        long now = SystemClock.elapsedRealtime();
        long speed = 0;
        // The first call, a counter that went backwards, or no elapsed time all give 0; otherwise
        // 50000 bytes over 2000 ms gives 25000.
        if (lastBytes >= 0 && bytes >= lastBytes && now > lastTime) {
            speed = (bytes - lastBytes) * 1000 / (now - lastTime);
        }
        lastBytes = bytes;
        lastTime = now;
        return speed;
    }

    private NetSpeedMonitor() {
    }
}
