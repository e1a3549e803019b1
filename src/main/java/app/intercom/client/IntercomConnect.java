/*
 * Receives frames from the cloud link, parses each with Protocol.parse and routes it by source id
 * and type flag. A logon ack cancels the logon timeout and sets the logon state, and a heartbeat
 * ack marks the link logged on. A push is acked, then filtered by pid and validity and posted
 * through IntercomManager with the stored context.
 */
package app.intercom.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.intercom.connect.BaseConnect;
import app.intercom.connect.Protocol;
import app.intercom.constant.ProtocolConstants;
import app.intercom.protocol.PushMsgProtocol;
import app.intercom.session.PushPidFilter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.manager.IntercomManager;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The cloud link's receive side: logon and heartbeat acks, and pushes, which are acked and, when
 * not expired or repeated, handed to IntercomService as events.
 */
public class IntercomConnect extends BaseConnect {
    public final Context context;

    /**
     * The handler is bound to the main looper, so message 3 is handled on the main thread;
     * removing it on a logon ack is what stops a reconnect after a successful logon.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                IntercomLogUtils.w(tag, "logon timeout, re-connect.");
                reset();
                startConnect();
            }
        }
    };

    public IntercomConnect(Context context, String sHost, int sPort, String sNum1, String sNum2) {
        super(sHost, sPort, sNum1, sNum2);
        this.context = context;
        tag = "IntercomConnect";
    }

    @Override
    public void onReceive(byte[] data) {
        Protocol protocol = Protocol.parse(data);
        if (protocol == null) {
            return;
        }
        if (Arrays.equals(protocol.sourceId, ProtocolConstants.APP_LOGON) && protocol.typeFlag == 1) {
            timeoutHandler.removeMessages(3);
            IntercomLogUtils.i(tag, "logon ack " + protocol.optionalByte);
            // Any result byte other than ACK_OK leaves the state at None.
            setLogonState(protocol.optionalByte == ProtocolConstants.ACK_OK ? LogonState.LoggedOn : LogonState.None);
        } else if (Arrays.equals(protocol.sourceId, ProtocolConstants.HEARTBEAT) && protocol.typeFlag == 1) {
            loggedOn = true;
        } else if (Arrays.equals(protocol.sourceId, ProtocolConstants.PUSH_MSG) && protocol.typeFlag == 0) {
            onPush(protocol);
        }
    }

    private void onPush(Protocol push) {
        PushMsgProtocol ackProtocol = PushMsgProtocol.getInstance();
        byte[] ack;
        // sessionId is a field of the shared PushMsgProtocol that sendPushAck reads, so the lock
        // keeps each push's session id and the ack built from it together across threads.
        synchronized (ackProtocol) {
            ackProtocol.sessionId = push.reserved;
            ack = ackProtocol.sendPushAck(push.accountBytes, push.timestampBytes);
        }
        // The ack is sent before the body is parsed, so even an invalid, expired or repeated push
        // is acked.
        sendData(ack);
        try {
            JsonObject json = JsonParser.parseString(new String(push.bodyBytes, StandardCharsets.UTF_8)).getAsJsonObject();
            String pid = json.has("pid") ? json.get("pid").getAsString() : "";
            int validTime = json.has("validTime") ? json.get("validTime").getAsInt() : 0;
            if (!PushPidFilter.PushFilterHolder.instance.shouldHandlePush(pid, validTime)) {
                return;
            }
            EventInfo eventInfo = new Gson().fromJson(json, EventInfo.class);
            eventInfo.isRequest = true;
            IntercomManager.postEvent(context, eventInfo);
        } catch (Exception e) {
            IntercomLogUtils.e(tag, "push body invalid: " + e.getMessage());
        }
    }

    @Override
    public void onConnected() {
        IntercomLogUtils.w(tag, "connect failed " + retryCount + " times, wait for the next heartbeat.");
        reset();
    }
}
