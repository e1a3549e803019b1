/*
 * Connects the shared socket on a worker thread and reports the outcome to the main-thread
 * handler. It first probes a live socket with one urgent byte; if that succeeds it only marks the
 * state Connected and posts no message. Otherwise it opens a new socket with a 5000 ms timeout,
 * starts the single receive task and opens the output stream. Only then does it post
 * msgtype_connect_result, so the logon that follows finds outputStream set. stop closes and drops
 * the socket.
 */
package app.intercom.connect;

import android.text.TextUtils;

import app.intercom.executor.TaskExecutor;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectRunnable implements BaseConnect.Connector {
    public final BaseConnect connect;
    public boolean running;

    public ConnectRunnable(BaseConnect c) {
        connect = c;
        running = false;
    }

    @Override
    public void run() {
        IntercomLogUtils.v(connect.tag, "rConnect run start.");

        // A second guard beside the isRunning check in BaseConnect.startConnect, for runs started
        // in other ways.
        if (running) {
            IntercomLogUtils.w(connect.tag, "rConnect is running, ignore.");
            return;
        }
        running = true;

        boolean available = false;
        if (connect.socket != null && connect.socket.isConnected()) {
            try {
                // Throws if the connection is gone, which leaves available false and leads to a
                // fresh connect.
                connect.socket.sendUrgentData(0xFF);
                available = true;
            } catch (Exception e) {
                IntercomLogUtils.e(connect.tag, "mSocket.sendUrgentData exception");
                e.printStackTrace();
            }
        }

        IntercomLogUtils.i(connect.tag, "isAvailable = " + available);

        if (available) {
            IntercomLogUtils.i(connect.tag, "already connected.");
            connect.socketState = BaseConnect.SocketState.Connected;
        } else {
            IntercomLogUtils.v(connect.tag, "****** connect ****** start.");
            connect.socketState = BaseConnect.SocketState.Connecting;

            // Counted only on fresh attempts, not when the old socket still answers the probe.
            connect.retryCount++; // 当前连接重试次数
            IntercomLogUtils.i(connect.tag, StringUtils2.newBuilder("connect retry count ").append(connect.retryCount).toString());

            if (TextUtils.isEmpty(BaseConnect.serverHost)) {
                IntercomLogUtils.e(connect.tag, "server host is empty, can't conenct.");
                // No connect result is posted, so no automatic retry follows, although retryCount
                // has already gone up.
                connect.handler.sendEmptyMessage(BaseConnect.msgtype_serverhost_empty);
            } else {
                try {
                    connect.socket = new Socket();
                    connect.socket.setKeepAlive(true);

                    IntercomLogUtils.i(connect.tag, new StringBuilder().append("serverHost ").append(BaseConnect.serverHost).append(", serverPort ").append(connect.serverPort).toString());

                    // Blocks up to 5000 ms; a timeout or refusal is caught and leaves the socket
                    // unconnected, which the check below turns into state None.
                    connect.socket.connect(new InetSocketAddress(BaseConnect.serverHost, connect.serverPort), 5000);

                    IntercomLogUtils.d(connect.tag, new StringBuilder().append("remote addr ").append(connect.socket.getInetAddress()).append(" port ").append(connect.socket.getPort()).append(", local port ").append(connect.socket.getLocalPort()).toString());
                } catch (Exception e) {
                    IntercomLogUtils.e(connect.tag, StringUtils2.newBuilder("socket connect exception:").append(e.getMessage()).toString());
                    e.printStackTrace();
                }

                if (connect.socket != null && connect.socket.isConnected()) {
                    IntercomLogUtils.i(connect.tag, "socket connect succeeded.");
                    connect.socketState = BaseConnect.SocketState.Connected;

                    // Starts the reader only if none is running; ReceiveRunnable sets receiving
                    // itself when it begins.
                    synchronized (connect.receiving) {
                        if (!connect.receiving) {
                            TaskExecutor.getInstance().execute(connect.receiveTask);
                        }
                    }

                    try {
                        connect.outputStream = connect.socket.getOutputStream();
                    } catch (Exception e) {
                        IntercomLogUtils.e(connect.tag, "mSocket.getOutputStream() exception");
                        e.printStackTrace();
                    }

                } else {
                    IntercomLogUtils.w(connect.tag, "socket connect failed.");
                    connect.socketState = BaseConnect.SocketState.None;
                }

                // Posted after outputStream is set, for success and failure alike; ConnectHandler
                // decides whether to log on, retry or stop.
                connect.handler.sendEmptyMessage(BaseConnect.msgtype_connect_result);
            }

            IntercomLogUtils.v(connect.tag, "****** connect ****** end.");
        }

        // Cleared at the end of each run so the next startConnect can start a new one.
        running = false;
        IntercomLogUtils.v(connect.tag, "rConnect run end.");
    }

    @Override
    public boolean isRunning() {
        IntercomLogUtils.v(connect.tag, StringUtils2.newBuilder("rConnect isRunning = ").append(running).toString());
        return running;
    }

    @Override
    public void stop() {
        IntercomLogUtils.v(connect.tag, "rConnect stop");

        // socketState is left as it is; BaseConnect.reset is what sets it back to None.
        if (connect.socket != null && !connect.socket.isClosed()) {
            try {
                connect.socket.close();
            } catch (Exception e) {
                IntercomLogUtils.e(connect.tag, "mSocket.close() exception");
                e.printStackTrace();
            }

            connect.socket = null;
        }
    }
}
