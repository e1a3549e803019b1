/*
 * Handles an open-door event. It builds the standard From/To/RID body with wrapNormalSdp2, starts
 * the io-control timer with 10000, then sends the body as command 0x0122.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 开门
 */
public class RingOpenDoorEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("RingOpenDoorEvent", "eventHandle(): event info -> " + eventInfo);
        String sdpString = CallManager.getInstance().wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
        // The timer is started before sending, so it is already running when an answer or a
        // timeout arrives.
        CallManager.getInstance().startIoCtrlTimer(10000);
        IntercomClient.getInstance().sendSdpInfo2((short) 0x0122, sdpString);
        IntercomLogUtils.i("RingOpenDoorEvent", "eventHandle(): result = " + 0);
    }

}
