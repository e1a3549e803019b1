/*
 * Starts a ring, app call or monitor once the manager accepts it, records it as a pending request
 * keyed by a timestamp, and sends it through IntercomClient.
 */
package app.intercom.event;

import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.intercom.handler.EventHandler;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 发起会话 - a ring (0x0100), an app call (0x0106) or a monitor (0x0101): sets up the
 * call, connects to the device by its UID and sends the request once connected.
 */
public class CallStartEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("CallStartEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager manager = CallManager.getInstance();
        if (!manager.initCall2(eventInfo.cmdType, eventInfo)) {
            return;
        }
        manager.deviceUid = eventInfo.deviceUid;
        // State 1 selects the pending-or-ringing rows of EventRegistry for the device's replies.
        manager.sendState = 1;
        long timestamp = System.currentTimeMillis();
        PendingEvent pending = new PendingEvent();
        pending.eventType = manager.mapCmdToEventType(eventInfo.cmdType);
        pending.timestamp = timestamp;
        // The entry is added before connecting, and its timestamp is also the SDP's third
        // argument, so the reply that carries it as RID finds this entry.
        manager.pendingEvents.add(pending);
        String sdpString = manager.wrapNormalSdp2(manager.fromAddress, manager.toAddress, String.valueOf(timestamp));
        manager.startIoCtrlTimer(10000);
        IntercomClient.getInstance().startConnect((short) eventInfo.cmdType, sdpString);
    }
}
