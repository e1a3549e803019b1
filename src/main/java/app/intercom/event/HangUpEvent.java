/*
 * Handles a hang-up in either direction, choosing the path by isRequest.
 */
package app.intercom.event;

import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.intercom.handler.EventHandler;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 挂断 - a local hang-up is sent as 0x0105 with its reason; a hang-up from the device
 * is answered with 0x0110 and ends the session.
 */
public class HangUpEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("HangUpEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager manager = CallManager.getInstance();
        if (eventInfo.isRequest) {
            String sdpString = manager.wrapNormalSdpWithReason(eventInfo.from, eventInfo.to, eventInfo.rid, eventInfo.reason);
            // The local path leaves the send state unchanged and arms the 10 s reply timer, so the
            // device's 0x0110 is routed by the state the call is already in.
            manager.startIoCtrlTimer(10000);
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0105, sdpString);
        } else {
            String sdpString = manager.wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0110, sdpString);
            manager.stopIoCtrlTimer();
            // State 6 is set before 272 is posted, so EventRegistry routes that event to
            // SessionEndEvent, which closes the session.
            manager.sendState = 6;
            manager.sendSimpleEvent(272);
        }
    }
}
