/*
 * Handles a request to reconnect the video stream. It builds a body with wrapReconnectSdp2, starts
 * the io-control timer with 10000, then sends command 0x0104. Events that are not requests are
 * only logged.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description :重连视频流
 */
public class RingReconnectEvent implements EventHandler {
    @Override
    public void eventHandle(EventInfo eventInfo) {
        StringUtils2.logAndReset("eventHandle(): event info -> ", eventInfo, "RingReconnectEvent");
        if (eventInfo.isRequest) {
            // The reconnect body also carries the cid and deviceMark fields of the event, which
            // the normal body does not.
            String sdpString = CallManager.getInstance().wrapReconnectSdp2(eventInfo.from, eventInfo.to, eventInfo.rid, eventInfo.cid, eventInfo.deviceMark);
            CallManager.getInstance().startIoCtrlTimer(10000);
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0104, sdpString);
            IntercomLogUtils.i("RingReconnectEvent", "eventHandle(): result = " + 0);
        }
    }

}
