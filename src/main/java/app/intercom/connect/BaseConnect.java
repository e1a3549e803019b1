/*
 * Holds the shared state of one TCP client connection and the calls that move it through
 * connecting, logging on, heartbeats and sending. startConnect runs ConnectRunnable on a new
 * thread. When that thread posts a connect result, ConnectHandler on the main looper calls logon,
 * which builds and sends the logon packet. sendData hands each packet to a WriteRunnable thread,
 * and ReceiveRunnable feeds incoming bytes to onReceive. reset tears the socket down and returns
 * both state machines to None. The helper runnables read and write the public fields directly, and
 * logon, ConnectHandler and HeartbeatRunnable cast this object to IntercomConnect.
 */
package app.intercom.connect;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.intercom.client.IntercomConnect;
import app.intercom.protocol.AppLogonProtocol;
import app.intercom.protocol.HeartbeatProtocol;
import app.intercom.session.ByteUtils;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.common.IntercomUser;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class BaseConnect {
    /**
     * Values of Message.what that ConnectRunnable posts to handler; ConnectHandler switches on
     * them.
     */
    protected static final int msgtype_connect_result = 0x00;
    protected static final int msgtype_serverhost_empty = 0x01;

    public String tag = "BaseConnect";

    /**
     * Static, so every instance shares one host, and constructing any instance replaces it for
     * all; ConnectRunnable treats null or empty as unable to connect.
     */
    public static String serverHost = null;
    public int serverPort = 0;

    /**
     * Incremented once per fresh connect attempt in ConnectRunnable and zeroed by reset;
     * ConnectHandler stops retrying once it reaches maxRetry.
     */
    public int retryCount = 0;
    public int maxRetry = 3;

    /**
     * Seconds; HeartbeatRunnable skips a beat while less than half of it has passed since
     * lastSendTime, using integer halving, so 30 gives 15000 ms.
     */
    public int heartbeatInterval = 30;
    public byte[] heartbeatData;
    public long lastSendTime = -1;
    /**
     * Set by setLogonState only while logonState is LoggedOn. HeartbeatRunnable also clears it
     * before each beat, and reads it still false on the next due beat as a missed answer.
     */
    public boolean loggedOn = false;

    public SocketState socketState = SocketState.None;
    public LogonState logonState = LogonState.None;

    /**
     * Keeps to a single ReceiveRunnable: the reader sets it true when it starts, and reset sets it
     * false so the read loop ends.
     */
    public Boolean receiving = false;

    public Socket socket = null;
    public OutputStream outputStream = null;

    public Timer timer;
    public ScheduledThreadPoolExecutor scheduler;
    public Runnable heartbeatTask = new HeartbeatRunnable(this);

    public final Handler handler = new ConnectHandler(this, Looper.getMainLooper());
    public Connector connectTask = new ConnectRunnable(this);
    /**
     * Drained every second by ResendTask; byte arrays hash by identity, so two arrays with equal
     * content are both kept and both sent.
     */
    public Set<byte[]> resendQueue = new HashSet<>();
    public Runnable receiveTask = new ReceiveRunnable(this);

    public BaseConnect(String sHost, int sPort, String sNum1, String sNum2) {
        serverHost = sHost;
        serverPort = sPort;

        // The heartbeat packet is built once here, so it carries the account id as it was at
        // construction.
        byte[] appID = ByteUtils.idToBytes("0001", IntercomUser.getInstance().getAccountId());
        byte[] deviceID = ByteUtils.idToBytes("0000", 0L);

        heartbeatData = HeartbeatProtocol.getInstance().getRequestData(appID, deviceID);
        IntercomLogUtils.i(tag, "timer start");
        this.timer = new Timer();
        // Runs ResendTask on the timer's own thread after 1000 ms and then every 1000 ms.
        this.timer.schedule(new ResendTask(this), 1000, 1000);
    }

    // 连接实现,放进线程,执行Runnable
    public final void startConnect() {
        IntercomLogUtils.v(tag, "connect");

        // Only one ConnectRunnable runs at a time; a call made while it runs does nothing.
        if (connectTask.isRunning()) {
            IntercomLogUtils.w(tag, "rConnect is running, ignore.");
        } else {
            new Thread(connectTask).start();
        }
    }

    public final void logon() {
        IntercomLogUtils.v(tag, "logon");

        // Logs on only from a connected socket with no logon under way; otherwise it starts
        // connecting, and the connect result calls logon again through ConnectHandler.
        if (socketState == SocketState.Connected) {
            if (LogonState.None == logonState) {
                // The cast throws ClassCastException unless this object is an IntercomConnect.
                BaseConnect client = (IntercomConnect) this;
                IntercomLogUtils.v(client.tag, "sendLogonData");

                // username: reversed, left-padded with 0xFF to 20 bytes
                AppLogonProtocol usernameProtocol = AppLogonProtocol.getInstance();
                // Stays all zero if the username is empty. Byte 19 - i is taken at position i, so
                // "abc" gives 17 bytes of 0xFF and then 'c', 'b', 'a'. A name longer than 20 bytes
                // keeps only its first 20 bytes, reversed.
                ByteBuffer usernameBuffer = ByteBuffer.allocate(20);
                int index = 0;
                try {
                    String username = IntercomUser.getInstance().getUsername();
                    if (!TextUtils.isEmpty(username)) {
                        byte[] bytes = username.getBytes("ISO-8859-1");
                        int padding = 20 - bytes.length;
                        for (int i = 0; i < 20; i++) {
                            if (i < padding) {
                                usernameBuffer.put((byte) -1);
                            } else {
                                usernameBuffer.put(bytes[bytes.length - 1 + padding - i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                usernameProtocol.appUser = usernameBuffer.array();

                // password: 32 bytes
                AppLogonProtocol passwordProtocol = AppLogonProtocol.getInstance();
                // Reversed like the username but not padded in front: "pw1" gives '1', 'w', 'p'
                // and then 29 zero bytes. A password longer than 32 bytes keeps its first 32 bytes
                // reversed, and an empty one leaves all 32 bytes zero.
                ByteBuffer passwordBuffer = ByteBuffer.allocate(32);
                try {
                    String password = IntercomUser.getInstance().getPassword();
                    if (!TextUtils.isEmpty(password)) {
                        byte[] bytes = password.getBytes("ISO-8859-1");
                        int padding = 32 - bytes.length;
                        for (; index < 32; index++) {
                            if (index < bytes.length) {
                                passwordBuffer.put(bytes[bytes.length - 1 + Math.min(padding, 0) - index]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                passwordProtocol.appPwd = passwordBuffer.array();

                byte[] accountId = ByteUtils.idToBytes("0001", IntercomUser.getInstance().getAccountId());
                byte[] timestamp = ByteUtils.idToBytes("0000", 0L);
                byte[] logonData = AppLogonProtocol.getInstance().getRequestData(accountId, timestamp);
                // The state becomes LoggingOn before the send so that heartbeats and repeat calls
                // skip logon; message what 3 is queued on timeoutHandler for 3000 ms later.
                client.setLogonState(LogonState.LoggingOn);
                ((IntercomConnect) client).timeoutHandler.sendEmptyMessageDelayed(3, 3000L);
                client.sendData(logonData);
            } else {
                IntercomLogUtils.w(tag, StringUtils2.newBuilder("logon state is ").append(logonState).append(", ignore.").toString());
            }
        } else {
            IntercomLogUtils.e(tag, "socket not connected yet.");
            startConnect();
        }
    }

    public void reset() {
        IntercomLogUtils.v(tag, "reset");

        // Afterwards every check of socketState or logonState sees None and starts a new connect;
        // retryCount returns to 0, so ConnectHandler allows maxRetry fresh attempts again.
        socketState = SocketState.None;
        setLogonState(LogonState.None);
        retryCount = 0;

        // Closes and clears the socket through ConnectRunnable; clearing receiving below ends the
        // read loop, and the closed socket also breaks a blocked read with an exception.
        connectTask.stop();

        synchronized (receiving) {
            receiving = false;
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            IntercomLogUtils.e(tag, "mSocket.close() exception");
            e.printStackTrace();
        }
    }

    public void setLogonState(LogonState s) {
        logonState = s;

        // Leaving LoggedOn for any other state clears loggedOn.
        loggedOn = (s == LogonState.LoggedOn);
        if (loggedOn) {
            System.currentTimeMillis();
        }
    }

    public final void sendData(final byte[] data) {
        IntercomLogUtils.v(tag, "sendData");

        if (data == null) {
            IntercomLogUtils.e(tag, "sendData = null");
            return;
        }

        // Nothing is queued: a packet passed in while the socket is None or Connecting is dropped,
        // and None also starts a connect.
        if (socketState == SocketState.None) {
            IntercomLogUtils.w(tag, "socket not connected yet.");
            startConnect();
        } else if (socketState == SocketState.Connecting) {
            IntercomLogUtils.w(tag, "socket is connecting..., ignore.");
        } else if (outputStream != null) {
            // Each packet gets its own thread, so packets sent in quick succession have no fixed
            // order on the wire.
            new Thread(new WriteRunnable(this, data)).start();
        } else {
            IntercomLogUtils.w(tag, "mOutputStream == null, reset.");
            // A Connected state without a stream tears the connection down, and the packet is
            // dropped.
            reset();
        }
    }

    /**
     * Called on the receive thread with each raw read chunk, which may hold part of a frame or
     * several frames.
     */
    public abstract void onReceive(final byte[] data);

    /**
     * Called by ConnectHandler on the main thread only after maxRetry attempts have all failed to
     * connect.
     */
    public abstract void onConnected();

    public enum SocketState {
        None, Connecting, Connected
    }

    public enum LogonState {
        None, LoggingOn, LoggedOn,
    }

    /**
     * Lets BaseConnect ask whether a connect is in progress and close its socket.
     */
    interface Connector extends Runnable {
        boolean isRunning();

        void stop();
    }
}
