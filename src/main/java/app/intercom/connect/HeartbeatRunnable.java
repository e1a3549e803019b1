/*
 * Runs one heartbeat tick that moves the connection forward: it connects or logs on when needed
 * and waits while either is in progress. Once logged on it sends the prebuilt heartbeatData at
 * most once per half interval. loggedOn serves as the answer flag: it is cleared before each send
 * and must be true again by the next due beat, or the connection is reset and reopened.
 */
package app.intercom.connect;

import app.intercom.client.IntercomConnect;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

public class HeartbeatRunnable implements Runnable {
    public final BaseConnect connect;

    public HeartbeatRunnable(BaseConnect c) {
        connect = c;
    }

    @Override
    public void run() {
        IntercomLogUtils.v(connect.tag, "runHeartbeat");
        byte[] data = connect.heartbeatData;
        BaseConnect client = (IntercomConnect) connect;
        IntercomLogUtils.v(client.tag, "sendHeartbeat");

        if (client.socketState == BaseConnect.SocketState.None) {
            IntercomLogUtils.w(client.tag, "socket not connected yet.");
            client.startConnect();
        } else if (client.socketState == BaseConnect.SocketState.Connecting) {
            IntercomLogUtils.i(client.tag, "socket is connecting..., ignore.");
        } else if (client.logonState == BaseConnect.LogonState.None) {
            IntercomLogUtils.w(client.tag, "not logged on yet.");
            client.logon();
        } else if (client.logonState == BaseConnect.LogonState.LoggingOn) {
            IntercomLogUtils.i(client.tag, "socket is logging on..., ignore.");
        } else if (System.currentTimeMillis() - client.lastSendTime < (client.heartbeatInterval / 2) * 1000) {
            IntercomLogUtils.i(client.tag, StringUtils2.newBuilder("time from pre send to now = ").append(System.currentTimeMillis() - client.lastSendTime).append(", less than half heartbeatInterval(").append((client.heartbeatInterval / 2)).append(" * 1000), ignore.").toString());
        } else if (!client.loggedOn) {
            IntercomLogUtils.w(client.tag, "last heartbeat doesn't receive answer, re-connect.");
            client.reset();
            client.startConnect();
        } else {
            client.loggedOn = false;
            client.lastSendTime = System.currentTimeMillis();
            client.sendData(data);
        }
    }
}
