/*
 * Handles an open-video event. It builds the standard From/To/RID body with wrapNormalSdp2, starts
 * the io-control timer with 10000, then sends the body as command 0x0120.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 打开视频
 */
public class RingOpenVideoEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("RingOpenVideoEvent", "eventHandle(): event info -> " + eventInfo);
        String sdpString = CallManager.getInstance().wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
        // The timer is armed before the send, in the same order as the open-door handler.
        CallManager.getInstance().startIoCtrlTimer(10000);
        IntercomClient.getInstance().sendSdpInfo2((short) 0x0120, sdpString);
        IntercomLogUtils.i("RingOpenVideoEvent", "eventHandle(): result = " + 0);
    }

}
