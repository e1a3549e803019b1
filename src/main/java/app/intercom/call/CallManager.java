/*
 * Holds the state of one intercom call: addresses, device details, five countdown timers and a
 * list of outstanding requests. It turns outgoing commands and incoming SDP text into EventInfo
 * objects and passes each one to IntercomService through an Intent. initCall2 must run first,
 * because the send methods copy the from and to addresses, call id and device fields it stores.
 * Each request with a nonzero event type is recorded in pendingEvents under its send time, which
 * also goes out as the RID. handleReceivedSdp matches a reply's RID against that list to recover
 * the event type. handleTimeouts advances the timers and fires heartbeats, reconnects, timeout
 * events and rate checks.
 */
package app.intercom.call;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.telvozo.cloud.intercom.common.IntercomDeviceType;
import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.service.IntercomService;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import app.intercom.session.ByteUtils;
import app.intercom.event.PendingEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is reached through getInstance, and listeners registered here receive every
 * notify callback.
 */
public class CallManager {

    public String deviceMark;
    public String deviceUid;
    public String fromAddress;
    public String toAddress;
    public int deviceType;
    public String deviceName;
    /**
     * initCall2 with command 257 resets and fails while this is nonzero. forceReset2 is the only
     * method here that writes it, setting it back to 0.
     */
    public int sendState = 0;
    public String callId;
    public String serialNumber;
    public int videoOpen;
    public String hookStatus;
    public String reservedText1;
    public String reservedText2;
    public String reservedText3;
    public boolean monitorHookSupport = true;
    public boolean videoDevice = true;
    /**
     * Every send builds an Intent from this and calls startService or startForegroundService on
     * it, so it must be assigned before any event is sent.
     */
    public Context context;
    /**
     * Each entry pairs an event type with the millisecond timestamp that was sent as RID. At most
     * 100 entries are added. handleReceivedSdp removes an entry when its reply arrives, and
     * initCall2 clears the list.
     */
    public List<PendingEvent> pendingEvents = new ArrayList<>();
    public List<IntercomListener> listeners = new ArrayList<>();

    /**
     * Each timer reuses an EventInfo as a countdown: timeOut > 0 means armed, and runTime grows by
     * 20 on every handleTimeouts tick until it reaches timeOut.
     */
    public EventInfo connectTimer = new EventInfo();
    public EventInfo ioCtrlTimer = new EventInfo();
    public EventInfo fullTimer = new EventInfo();
    public EventInfo heartBeatTimer = new EventInfo();
    public EventInfo rateTimer = new EventInfo();

    /**
     * The rate check in handleTimeouts reads these two counters, divides them by 5 and zeroes
     * them; stopRateTimer2 zeroes them as well.
     */
    public int videoFrameSize;
    public int audioFrameSize;
    /**
     * Counts connect-timer expirations. At 3 the next expiry stops reconnecting and resets the
     * count to 0.
     */
    public int reconnectCount = 0;
    public String neighStructure;
    public String neighNo;

    /**
     * Lazy-holder idiom: the JVM creates the instance the first time InstanceHolder is touched,
     * which is inside getInstance.
     */
    private static class InstanceHolder {
        public static final CallManager instance = new CallManager(null);
    }

    public static synchronized CallManager getInstance() {
        return CallManager.InstanceHolder.instance;
    }

    /**
     * The holder argument is not read; the shared instance passes null.
     */
    public CallManager(InstanceHolder holder) {
    }

    // Prepares the call context (addresses, device info) for the given command type.
    public boolean initCall2(int localCmdType, EventInfo eventInfo) {
        IntercomLogUtils.e("CallManager", "initCall(): event info = " + eventInfo);
        String userAddr;
        String callAddr;
        // Commands 256 and 262 start a fresh call. Command 257 adds a service check and a busy
        // check. Any other command returns false without changing state.
        switch (localCmdType) {
            case 256:
            case 262:
                // Closes the client and clears sendState before the new call's fields are written.
                forceReset2();
                if (TextUtils.isEmpty(eventInfo.authorizedId)) {
                    // The account id is converted twice. The last 4 characters of the result are
                    // replaced by "0100", so "A1B2C3D4" becomes "A1B20100". A converted string
                    // shorter than 4 characters makes substring throw.
                    String hexAccountId = ByteUtils.convert(ByteUtils.convert(eventInfo.accountId));
                    hexAccountId = hexAccountId.substring(0, hexAccountId.length() - 4);
                    hexAccountId += "0100";
                    userAddr = hexAccountId;
                } else {
                    userAddr = eventInfo.authorizedId;
                }
                // Only the first 8 characters of houseNo are used. "12345678" becomes "1234-5678",
                // so fromAddress is "<user>/1234-5678?11". Without a usable houseNo it is
                // "<user>?11".
                if (!TextUtils.isEmpty(eventInfo.houseNo)
                    && eventInfo.houseNo.length() >= 8) {
                    String s1 = eventInfo.houseNo.substring(0, 4);
                    String s2 = eventInfo.houseNo.substring(4, 8);
                    String userAddressStr = s1 + "-" + s2;
                    fromAddress = userAddr + "/" + userAddressStr + "?11";
                } else {
                    fromAddress = userAddr + "?11";
                }
                // callAddr stays null when deviceNo is missing or shorter than 8 characters. The
                // 257 branch rejects that case, while this branch carries on.
                callAddr = null;
                if (!TextUtils.isEmpty(eventInfo.deviceNo)
                     && eventInfo.deviceNo.length() >= 8) {
                    callAddr = eventInfo.deviceNo.substring(0, 4)
                                   + "-" + eventInfo.deviceNo.substring(4, 8);
                }
                toAddress = callAddr + "?" + IntercomDeviceType.getDeviceTypeTail(eventInfo.deviceType);
                callId = eventInfo.cid;
                this.deviceMark = eventInfo.deviceMark;
                this.deviceType = eventInfo.deviceType;
                this.serialNumber = eventInfo.sn;
                this.videoOpen = eventInfo.videoOpen;
                // When no name is supplied, the formatted device address such as "1234-5678"
                // serves as the display name.
                if (TextUtils.isEmpty(eventInfo.deviceName)) {
                    this.deviceName = callAddr;
                } else {
                    this.deviceName = eventInfo.deviceName;
                }
                this.neighStructure = eventInfo.neighStructure;
                this.neighNo = eventInfo.neighNo;
                // Requests left over from a previous call are dropped, so their RIDs cannot match
                // replies on this call.
                pendingEvents.clear();
                return true;
            case 257:
                // Restarts IntercomService if it is not among the running services. Every event is
                // delivered to that service.
                if (!isServiceRunning(CallManager.this.context,
                                      IntercomService.class.getName())) {
                    IntercomLogUtils.i("CallManager", "initCall(): restart service");
                    // From Android O on, the service is started as a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CallManager.this.context.startForegroundService(
                            new Intent(CallManager.this.context, IntercomService.class));
                    } else {
                        CallManager.this.context.startService(
                            new Intent(CallManager.this.context, IntercomService.class));
                    }
                }

                // A call already in progress makes this command fail, and the client is closed.
                if (sendState != 0) {
                    forceReset2();
                    return false;
                }
                if (TextUtils.isEmpty(eventInfo.authorizedId)) {
                    String hexAccountId = ByteUtils.convert(ByteUtils.convert(eventInfo.accountId));
                    hexAccountId = hexAccountId.substring(0, hexAccountId.length() - 4);
                    hexAccountId += "0100";
                    userAddr = hexAccountId;
                } else {
                    userAddr = eventInfo.authorizedId;
                }

                // Unlike the 256/262 branch, houseNo is not checked here. It must be non-null and
                // at least 8 characters long, or substring throws.
                String host0 = eventInfo.houseNo.substring(0, 4);
                String host10 = eventInfo.houseNo.substring(4, 8);
                String host = host0 + "-" + host10;
                fromAddress = userAddr + "/" + host + "?11";

                callAddr = null;
                if (!TextUtils.isEmpty(eventInfo.deviceNo)
                        && eventInfo.deviceNo.length() >= 8) {
                    callAddr = eventInfo.deviceNo.substring(0, 4)
                            + "-" + eventInfo.deviceNo.substring(4, 8);
                }

                // Returns false when deviceNo gives no address. fromAddress has already been
                // overwritten by this point.
                if (TextUtils.isEmpty(callAddr)) {
                    return false;
                }
                // callId, neighStructure and neighNo keep their previous values here. deviceName
                // is set only when none is stored.
                toAddress = callAddr + "?" + IntercomDeviceType.getDeviceTypeTail(eventInfo.deviceType);
                this.deviceMark = eventInfo.deviceMark;
                this.deviceType = eventInfo.deviceType;
                this.serialNumber = eventInfo.sn;
                this.videoOpen = eventInfo.videoOpen;
                if (deviceName == null) {
                    deviceName = callAddr;
                }
                pendingEvents.clear();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Removal matches with equals, and a listener that was never added is ignored.
     */
    public void removeListener2(IntercomListener listener) {
        IntercomLogUtils.i("CallManager", "removeListener()");
        if (listeners.size() > 0) {
            listeners.remove(listener);
        }
    }

    /**
     * Builds a request from the stored call fields, records it in pendingEvents when its type maps
     * to a nonzero event, and hands it to IntercomService.
     */
    public void sendSimpleEvent(int cmdType) {
        IntercomLogUtils.i("CallManager", "createNewSendEvent(): " + cmdType);
        EventInfo eventInfo = new EventInfo();
        long timestamp = System.currentTimeMillis();
        eventInfo.cmdType = cmdType;
        eventInfo.isRequest = true;
        eventInfo.from = fromAddress;
        eventInfo.to = toAddress;
        eventInfo.sn = serialNumber;
        // The send time doubles as the request id, and handleReceivedSdp compares a reply's RID
        // with it to find the matching pending entry.
        eventInfo.rid = String.valueOf(timestamp);
        eventInfo.cid = callId;
        eventInfo.eventType = mapCmdToEventType(cmdType);
        eventInfo.deviceMark = deviceMark;
        eventInfo.deviceName = deviceName;
        eventInfo.deviceType = deviceType;

        IntercomLogUtils.i("CallManager", "createNewSendEvent(): eventInfo.deviceName:" + eventInfo.deviceName);
        // When no name is stored, toAddress becomes the name, both on the event and in the field,
        // so later events reuse it.
        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = toAddress;
            deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = videoOpen;

        if (eventInfo.eventType != 0) {
            // Once 100 entries are queued, further requests are still sent but not tracked, so
            // their replies arrive with event type 0.
            if (pendingEvents.size() < 100) {
                PendingEvent pending = new PendingEvent();
                pending.eventType = eventInfo.eventType;
                pending.timestamp = timestamp;
                pendingEvents.add(pending);
            }
        }

        if (cmdType == 258 || cmdType == 263) {
            eventInfo.channel = IntercomClient.getInstance().getServerChannel2();
        }

        // Command 512 maps to event type 0 and is never queued. If ioCtrlTimer is armed with
        // exactly 5000 it reports type 10; otherwise it reports the type of the newest pending
        // entry, if any. handleTimeouts calls this before clearing ioCtrlTimer.timeOut, so a 5000
        // ms ioCtrl expiry reports 10.
        if (cmdType == 512) {
            if (ioCtrlTimer.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int size = pendingEvents.size();
                    if (size > 0) {
                        eventInfo.eventType = pendingEvents.get(size - 1).eventType;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            IntercomLogUtils.i("CallManager", "createNewSendEvent(): TimeoutEventType = " + eventInfo.eventType);
        }
        IntercomLogUtils.i("CallManager", "createNewSendEvent(): sendState = " + sendState + ",eventType = " + eventInfo.eventType);

        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Setting timeOut to 0 disarms the timer, and the next handleTimeouts tick zeroes runTime.
     */
    public void stopHeartBeatTimer2() {
        synchronized (heartBeatTimer) {
            IntercomLogUtils.i("CallManager", "stopHeartBeatTimer()");
            heartBeatTimer.timeOut = 0;
        }
    }

    /**
     * Also zeroes the frame counters, so a restarted rate timer measures only new frames.
     */
    public void stopRateTimer2() {
        synchronized (rateTimer) {
            IntercomLogUtils.i("CallManager", "stopRateTimer()");
            videoFrameSize = 0;
            audioFrameSize = 0;
            rateTimer.timeOut = 0;
        }
    }
    public void stopIoCtrlTimer() {
        synchronized (ioCtrlTimer) {
            IntercomLogUtils.i("CallManager", "stopTimerA()");
            ioCtrlTimer.timeOut = 0;
        }
    }
    public void stopFullTimer() {
        synchronized (fullTimer) {
            IntercomLogUtils.i("CallManager", "stopTimerB()");
            fullTimer.timeOut = 0;
        }
    }
    public void stopConnectTimer() {
        synchronized (connectTimer) {
            IntercomLogUtils.i("CallManager", "stopTimerConnect()");
            connectTimer.timeOut = 0;
        }
    }
    /**
     * The notify methods iterate the listener list directly, so adding or removing a listener from
     * inside a callback would make the ArrayList iterator throw ConcurrentModificationException.
     */
    public void notifyReconnectAck(int ret){
        for (IntercomListener listener : listeners) {
            listener.reconnectAck(ret);
        }
    }
    /**
     * Repeating timer: each time runTime reaches millis, handleTimeouts sends command 293 and
     * restarts the count. A value of 0 or less leaves the timer disarmed.
     */
    public void startHeartBeatTimer2(int millis) {
        synchronized (heartBeatTimer) {
            IntercomLogUtils.i("CallManager", "startHeartBeatTimer() - mill second = " + millis);
            heartBeatTimer.cmdType = 513;
            heartBeatTimer.timeOut = millis;
            heartBeatTimer.runTime = 0;
            IntercomLogUtils.i("CallManager", "startHeartBeatTimer()" +
                                                              " - heart timer = " + heartBeatTimer);
        }
    }
    /**
     * Repeating timer: each expiry runs the frame-rate check in handleTimeouts and restarts the
     * count.
     */
    public void startRateTimer2(int millis) {
        synchronized (rateTimer) {
            IntercomLogUtils.i("CallManager", "startRateTimer() - mill second = " + millis);
            rateTimer.cmdType = 513;
            rateTimer.timeOut = millis;
            rateTimer.runTime = 0;
            IntercomLogUtils.i("CallManager", "startRateTimer() - rate timer = " + rateTimer);
        }
    }
    /**
     * One-shot timer: on expiry command 512 is sent and the timer disarms. A value of 5000 makes
     * that event report type 10.
     */
    public void startIoCtrlTimer(int millis) {
        synchronized (ioCtrlTimer) {
            IntercomLogUtils.i("CallManager", "startTimerA() - mill second = " + millis);
            ioCtrlTimer.cmdType = 513;
            ioCtrlTimer.timeOut = millis;
            ioCtrlTimer.runTime = 0;
            IntercomLogUtils.i("CallManager", "startTimerA() - timer A = " + ioCtrlTimer);
        }
    }
    /**
     * One-shot timer: on expiry command 512 is sent and the timer disarms. The reported event type
     * depends on ioCtrlTimer at that moment.
     */
    public void startFullTimer(int millis) {
        synchronized (fullTimer) {
            IntercomLogUtils.i("CallManager", "startTimerB() - mill second = " + millis);
            fullTimer.cmdType = 513;
            fullTimer.timeOut = millis;
            fullTimer.runTime = 0;
            IntercomLogUtils.i("CallManager", "startTimerB() - timer B = " + fullTimer);
        }
    }
    /**
     * On expiry handleTimeouts reconnects instead of disarming, up to 3 times, before giving up.
     */
    public void startConnectTimer(int millis) {
        synchronized (connectTimer) {
            IntercomLogUtils.i("CallManager", "startTimerConnect() - mill second = " + millis);
            connectTimer.cmdType = 513;
            connectTimer.timeOut = millis;
            connectTimer.runTime = 0;
            IntercomLogUtils.i("CallManager", "startTimerConnect() - timer connect = " + connectTimer);
        }
    }
    public void notifyCloseVideoAck(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.closeVideoAck(bytecount);
        }
    }
    /**
     * closeAll2 runs before sendState is cleared.
     */
    public final void forceReset2() {
        IntercomLogUtils.i("CallManager", "forceReset()");
        IntercomClient.getInstance().closeAll2();
        sendState = 0;
    }
    public void notifyNetworkErr(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.networkErr(bytecount);
        }
    }
    public void notifyOpenAck(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.openAck(bytecount);
        }
    }
    public void notifyOpenVideoAck(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.openVideoAck(bytecount);
        }
    }
    public void notifyAnswerAck(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.answerAck(bytecount);
        }
    }
    public void notifyAppCallSuccess(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.appCallSuccess(bytecount);
        }
    }
    public void notifyLeaveWordAck(int bytecount){
        for (IntercomListener listener : listeners) {
            listener.leaveWordAck(bytecount);
        }
    }
    public void notifyTransferCall(String number){
        for (IntercomListener listener : listeners) {
            listener.transferCall(number);
        }
    }

    public final void notifyNetworkBad() {
        for (IntercomListener listener: listeners) {
            listener.networkBadAck();
        }
    }

    /**
     * Same steps as sendSimpleEvent, plus a reason code: flag 3 sends "0", flag 2 sends "5" and
     * flag 1 sends "6". Any other flag leaves reason unset.
     */
    public void sendEventWithFlag(int cmdType, int eventFlag) {
        IntercomLogUtils.i("CallManager", "createNewSendEvent(): cmd type = " + cmdType + ",flag = " + eventFlag);
        EventInfo eventInfo = new EventInfo();
        long timestamp = System.currentTimeMillis();
        eventInfo.cmdType = cmdType;
        eventInfo.isRequest = true;
        eventInfo.from = fromAddress;
        eventInfo.to = toAddress;
        eventInfo.sn = serialNumber;
        eventInfo.rid = String.valueOf(timestamp);
        eventInfo.cid = callId;
        eventInfo.eventType = mapCmdToEventType(cmdType);
        eventInfo.deviceMark = deviceMark;
        eventInfo.deviceName = deviceName;
        eventInfo.deviceType = deviceType;

        switch (eventFlag) {
            case 3:
                eventInfo.reason = "0";
                break;
            case 2:
                eventInfo.reason = "5";
                break;
            case 1:
                eventInfo.reason = "6";
                break;
        }

        IntercomLogUtils.i("CallManager", "createNewSendEvent(): eventInfo.deviceName:" + eventInfo.deviceName);
        if (eventInfo.deviceName == null) {
            eventInfo.deviceName = toAddress;
            deviceName = eventInfo.deviceName;
        }
        eventInfo.timeOut = 0;
        eventInfo.videoOpen = videoOpen;

        if (eventInfo.eventType != 0) {
            if (pendingEvents.size() < 100) {
                PendingEvent pending = new PendingEvent();
                pending.eventType = eventInfo.eventType;
                pending.timestamp = timestamp;
                pendingEvents.add(pending);
            }
        }
        if (cmdType == 258 || cmdType == 263) {
            eventInfo.channel = IntercomClient.getInstance().getServerChannel2();
        }

        if (cmdType == 512) {
            if (ioCtrlTimer.timeOut == 5000) {
                eventInfo.eventType = 10;
            } else {
                try {
                    int size = pendingEvents.size();
                    if (size > 0) {
                        eventInfo.eventType = pendingEvents.get(size - 1).eventType;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            IntercomLogUtils.i("CallManager", "createNewSendEvent(): TimeoutEventType = " + eventInfo.eventType);
        }
        IntercomLogUtils.i("CallManager", "createNewSendEvent(): sendState = " + sendState +
                                                          ",eventType = " + eventInfo.eventType);

        Intent intent = new Intent(context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    /**
     * Turns a reply's SDP text into a response event, recovers its event type from pendingEvents
     * and passes it to IntercomService.
     */
    public void handleReceivedSdp(int cmd, byte[] sdpBuffer, int received) {
        IntercomLogUtils.i("CallManager", "createNewRcvEvent(): " + cmd);
        EventInfo eventInfo = new EventInfo();
        //parse the sdp
        String from = null;
        String to = null;
        String rid = null;
        String transferAddr = null;
        String hangupReason = null;
        String cid = null;
        IntercomLogUtils.i("CallManager", "parseSDP(): ioCtrlRcvBuf: cmd=" + cmd);
        // Only the first `received` bytes are decoded, using the platform default charset.
        String sdpRcv = new String(sdpBuffer, 0, received);
        IntercomLogUtils.i("CallManager", "parseSDP(): " + sdpRcv);
        try {
            // Keys are found with contains, and the first matching branch wins, so the order of
            // the checks decides how a line is read. The value is the text between the first and
            // second '='. A line with no '=' throws, and the catch below then skips all remaining
            // lines.
            String[] lines = sdpRcv.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains("From=")) {
                    from = lines[i].split("=")[1];
                    eventInfo.from = from;
                    onAddressUpdate(from);
                } else if (lines[i].contains("To=")) {
                    to = lines[i].split("=")[1];
                    eventInfo.to = to;
                } else if (lines[i].contains("RID")) {
                    rid = lines[i].split("=")[1];
                    eventInfo.rid = rid;
                } else if (lines[i].contains("CID")) {
                    cid = lines[i].split("=")[1];
                    eventInfo.cid = cid;
                } else if (lines[i].contains("Resolution")) {
                    String rate = lines[i].split("=")[1];
                    onAddressUpdate(rate);
                } else if (lines[i].contains("HookStatus")) {
                    hookStatus = lines[i].split("=")[1];
                } else if (lines[i].contains("MonitorHookSupport")) {
                    String enable = lines[i].split("=")[1];
                    monitorHookSupport = TextUtils.equals("1", enable);
                } else if (lines[i].contains("VideoDevice")) {
                    String enable = lines[i].split("=")[1];
                    videoDevice = TextUtils.equals("1", enable);
                } else if (lines[i].contains("Transfer")) {
                    transferAddr = lines[i].split("=")[1];
                    eventInfo.transfer = transferAddr;
                } else if (lines[i].contains("Reason")) {
                    hangupReason = lines[i].split("=")[1];
                    eventInfo.reason = hangupReason;
                    // Listeners get the hangup reason immediately during parsing, before the event
                    // reaches the service.
                    for (IntercomListener listener : CallManager.this.listeners) {
                        listener.hangupReasonAck(hangupReason);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A reply always starts with event type 0, and the CID just parsed is replaced by the
        // stored callId.
        eventInfo.isRequest = false;
        eventInfo.cmdType = cmd;
        eventInfo.eventType = 0;
        eventInfo.deviceName = deviceName;
        eventInfo.channel = IntercomClient.getInstance().getServerChannel2();
        eventInfo.cid = callId;
        eventInfo.videoOpen = videoOpen;
        eventInfo.neighStructure = neighStructure;
        eventInfo.neighNo = neighNo;
        eventInfo.deviceType = deviceType;

        // A non-numeric RID makes parseLong throw NumberFormatException out of this method. Only
        // the first matching entry is used and removed. Example: cmd 256 sent at 12345 queues {1,
        // 12345}, and a reply with RID=12345 yields event type 1.
        if (rid != null) {
            long id = Long.parseLong(rid);
            List<PendingEvent> removeLst = null;
            for (PendingEvent pending : pendingEvents) {
                if (id ==  pending.timestamp) {
                    eventInfo.eventType = pending.eventType;
                    if (removeLst == null){
                        removeLst = new ArrayList<>();
                    }
                    removeLst.add(pending);
                    break;
                }
            }
            if (removeLst != null) {
                pendingEvents.removeAll(removeLst);
            }
        }
        IntercomLogUtils.i("CallManager", "createNewRcvEvent(): rcvState:" + sendState + " eventType:" + eventInfo.eventType);
        Intent intent = new Intent(CallManager.this.context, IntercomService.class);
        intent.putExtra("eventInfo", eventInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CallManager.this.context.startForegroundService(intent);
        } else {
            CallManager.this.context.startService(intent);
        }
    }

    // Advances every active timer by one 20 ms tick and handles expirations.
    public void handleTimeouts() {
        // With startConnectTimer(5000), reconnects fire at 5000, 10000 and 20000 ms. The window
        // grows to 10000 after the second one, and stopConnect runs at 30000 ms.
        synchronized (connectTimer) {
            if (connectTimer.timeOut > 0) {
                connectTimer.runTime += 20;
                if (connectTimer.runTime >= connectTimer.timeOut) {
                    if (reconnectCount < 3) {
                        reconnectCount++;
                        connectTimer.runTime = 0;
                        if (reconnectCount == 2) {
                            // runTime is reset on each reconnect, so the next check measures a
                            // fresh window against this new limit.
                            connectTimer.timeOut = 10000;
                        }
                        IntercomLogUtils.i("CallManager", "createTimeOutEvent(): " +
                                                                          "connect time out,reconnect time = " + reconnectCount);
                        IntercomClient.getInstance().reconnect();
                    } else {
                        IntercomLogUtils.i("CallManager", "createTimeOutEvent(): " +
                                                                          "reconnect time over 3,stop reconnect");
                        reconnectCount = 0;
                        connectTimer.runTime = 0;
                        connectTimer.timeOut = 0;
                        IntercomClient.getInstance().stopConnect();
                    }
                }
            } else {
                // A disarmed timer keeps runTime at 0, so a later start counts from zero.
                connectTimer.runTime = 0;
            }
        }
        // The timeout event is sent before timeOut is cleared, so sendSimpleEvent still sees the
        // armed value, such as 5000.
        synchronized (ioCtrlTimer) {
            if (ioCtrlTimer.timeOut > 0) {
                ioCtrlTimer.runTime += 20;
                if (ioCtrlTimer.runTime >= ioCtrlTimer.timeOut) {
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): io ctrl send time out");
                    sendSimpleEvent(512);
                    ioCtrlTimer.timeOut = 0;
                }
            } else {
                ioCtrlTimer.runTime = 0;
            }
        }
        // Runs while holding only fullTimer's lock. sendSimpleEvent reads ioCtrlTimer without
        // locking it.
        synchronized (fullTimer) {
            if (fullTimer.timeOut > 0) {
                fullTimer.runTime += 20;
                if (fullTimer.runTime >= fullTimer.timeOut) {
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): full time out");
                    sendSimpleEvent(512);
                        fullTimer.timeOut = 0;
                }
            } else {
                fullTimer.runTime = 0;
            }
        }
        // Command 293 maps to event type 8, so every heartbeat adds a pending entry until its
        // reply removes it.
        synchronized (heartBeatTimer) {
            if (heartBeatTimer.timeOut > 0) {
                heartBeatTimer.runTime += 20;
                if (heartBeatTimer.runTime >= heartBeatTimer.timeOut) {
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): send heart keep alive");
                    sendSimpleEvent(293);
                    heartBeatTimer.runTime = 0;
                }
            } else {
                heartBeatTimer.runTime = 0;
            }
        }
        // netStateAck goes to every listener on each expiry, before the frame counts are judged.
        synchronized (rateTimer) {
            if (rateTimer.timeOut > 0) {
                rateTimer.runTime += 20;
                if (rateTimer.runTime >= rateTimer.timeOut) {
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): net rate check");

                    for (IntercomListener listener: CallManager.this.listeners) {
                        listener.netStateAck();
                    }

                    // Counts are divided by 5 with integer division. A video count of 0 to 4 gives
                    // 0 and triggers videoStopAck. A count of 30 gives 6, which is below 8 and
                    // triggers networkBadAck.
                    int vfs = CallManager.this.videoFrameSize / 5;
                    int afs = CallManager.this.audioFrameSize / 5;
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): getVideoFrameSize -> :" + CallManager.this.videoFrameSize);
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): videoFrameSize:" + vfs);
                    IntercomLogUtils.i("CallManager", "createTimeOutEvent(): audioFrameSize:" + afs);

                    if (vfs <= 0) {//无视频通路
                        for (IntercomListener listener: CallManager.this.listeners) {
                            listener.videoStopAck();
                        }
                    } else if (vfs < 8) {//视频通路品质差
                        notifyNetworkBad();
                    } else if ((afs > 0 && afs < 25) && vfs < 8) {//通路品质差
                        notifyNetworkBad();
                    }
                    // Counters and runTime restart together, so each check covers one window.
                    CallManager.this.videoFrameSize = 0;
                    CallManager.this.audioFrameSize = 0;
                    rateTimer.runTime = 0;
                }
            } else {
                rateTimer.runTime = 0;
            }
        }
    }

    /**
     * handleReceivedSdp calls this with the From value and with the Resolution value.
     */
    public void onAddressUpdate(String address) {
        // No-op.
    }

    /**
     * The contains check keeps duplicates out, so each listener is notified once per callback.
     */
    public void addListener2(IntercomListener listener) {
        IntercomLogUtils.i("CallManager", "addListener()");
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Writes one key=value line per field in the format handleReceivedSdp parses, ending with the
     * server audio channel. Null arguments appear as the text "null".
     */
    public String wrapReconnectSdp2(String from, String to, String rid, String cid, String did) {
        IntercomLogUtils.i("CallManager", "wrapReconnectSdp()");
        String sdp = "From=" + from + "\n" +
                "To=" + to + "\n" +
                "CID=" + cid + "\n" +
                "DID=" + did + "\n" +
                "RID=" + rid + "\n" +
                "AudioBackChannel=" + IntercomClient.getInstance().getServerChannel2() + "\n";
        IntercomLogUtils.i("CallManager", "wrapReconnectSdp() sdp : " + sdp);
        return sdp;
    }

    /**
     * An empty or null rid is replaced with the current time in milliseconds.
     */
    public String wrapNormalSdp2(String from, String to, String rid) {
        IntercomLogUtils.i("CallManager", "wrapNormalSdp()");
        StringBuilder builder = new StringBuilder();
        builder.append("From=").append(from).append("\n");
        builder.append("To=").append(to).append("\n");
        if (TextUtils.isEmpty(rid)) {
            long timeStamp = System.currentTimeMillis();
            builder.append("RID=").append(String.valueOf(timeStamp)).append("\n");
        } else {
            builder.append("RID=").append(rid).append("\n");
        }
        String sdp = builder.toString();
        IntercomLogUtils.i("CallManager", "wrapNormalSdp(): sdp = " + sdp);
        return sdp;
    }
    /**
     * The Reason line is added only when a reason is given.
     */
    public String wrapNormalSdpWithReason(String from, String to, String rid, String reason) {
        IntercomLogUtils.i("CallManager", "wrapNormalSdp()");
        StringBuilder builder = new StringBuilder();
        builder.append("From=").append(from).append("\n");
        builder.append("To=").append(to).append("\n");
        if (TextUtils.isEmpty(rid)) {
            long timeStamp = System.currentTimeMillis();
            builder.append("RID=").append(String.valueOf(timeStamp)).append("\n");
        } else {
            builder.append("RID=").append(rid).append("\n");
        }
        if (!TextUtils.isEmpty(reason)){
            builder.append("Reason=").append(reason).append("\n");
        }
        String sdp = builder.toString();
        IntercomLogUtils.i("CallManager", "wrapNormalSdp() sdp : " + sdp);
        return sdp;
    }

    /**
     * Commands not listed, such as 258 and 512, map to 0, and the send methods do not queue those
     * in pendingEvents.
     */
    public final int mapCmdToEventType(int cmdType) {
        int eventType = 0;
        switch (cmdType) {
            case 256:
                eventType = 1;
                break ;
            case 257:
                eventType = 3;
                break ;
            case 293:
                eventType = 8;
                break ;
            case 260:
                eventType = 9;
                break ;
            case 261:
                eventType = 4;
                break ;
            case 262:
                eventType = 2;
                break;
            case 263:
                eventType = 11;
                break ;
            case 288:
                eventType = 6;
                break ;
            case 289:
                eventType = 7;
                break ;
            case 290:
                eventType = 5;
                break ;
        }
        return eventType;
    }

    /**
     * Only the first 30 entries returned by getRunningServices are compared by class name. An
     * empty className returns false without a query.
     */
    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        if (TextUtils.isEmpty(className)){
            return false;
        }
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        for (int i = 0; i < serviceList.size(); i++) {
            if (TextUtils.equals(serviceList.get(i).service.getClassName(),className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Both monitorSuccess overloads are called for each listener, so a listener that acts in both
     * gets two callbacks per success.
     */
    public void notifyMonitorSuccess(int ret, boolean hookSupport, boolean videoDevice){
        for (IntercomListener listener : listeners) {
            listener.monitorSuccess(ret);
            listener.monitorSuccess(ret, hookSupport, videoDevice);
        }
    }
}
