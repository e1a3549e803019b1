/*
 * Runs on the main looper and turns ConnectRunnable's result messages into the next step: log on,
 * retry, or give up.
 */
package app.intercom.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.intercom.client.IntercomConnect;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.net.SocketException;

public class ConnectHandler extends Handler {
    public final BaseConnect connect;

    public ConnectHandler(BaseConnect c, Looper mainLooper) {
        super(mainLooper);
        connect = c;
    }

    @Override
    public void handleMessage(Message msg) {
        IntercomLogUtils.v(connect.tag, "handleMessage");
        switch (msg.what) {
            case BaseConnect.msgtype_connect_result:
                IntercomLogUtils.v(connect.tag, "msg.what = msgtype_connect_result");
                // Proceeds when connected or while attempts remain. With maxRetry 3, retryCount is
                // 3 after the third failed attempt, so onConnected is called instead of another
                // retry.
                if (connect.socketState == BaseConnect.SocketState.Connected || connect.retryCount < connect.maxRetry) {
                    BaseConnect client = (IntercomConnect) connect;
                    if (client.socketState == BaseConnect.SocketState.Connected && client.socket != null) {
                        try {
                            // A zero read timeout lets ReceiveRunnable block on read without
                            // limit.
                            client.socket.setSoTimeout(0);
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        client.logon();
                    } else {
                        // The new attempt raises retryCount again in ConnectRunnable.
                        client.startConnect();
                    }
                } else {
                    connect.onConnected();
                }
                break;
            case BaseConnect.msgtype_serverhost_empty:
                // Only logged: ConnectRunnable posts no connect result for an empty host, so no
                // retry follows.
                IntercomLogUtils.v(connect.tag, "msg.what = msgtype_serverhost_empty");
                IntercomLogUtils.v(((IntercomConnect) connect).tag, "onServerHostEmpty");
                break;
        }
    }
}
