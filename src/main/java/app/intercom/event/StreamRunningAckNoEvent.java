/*
 * Handles a "stream not running" answer. Both paths stop the io-control timer first. A request is
 * answered with the standard body as command 0x0112. Otherwise eventType picks the ack to fail,
 * with code 2, the same code the busy handler uses.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description :流在没有运行
 */
public class StreamRunningAckNoEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("StreamRunningAckNoEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager.getInstance().stopIoCtrlTimer();
        CallManager.getInstance().stopIoCtrlTimer();
        if (eventInfo.isRequest) {
            String sdpString = CallManager.getInstance().wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0112, sdpString);
            IntercomLogUtils.i("StreamRunningAckNoEvent", "eventHandle(): result = " + 0);
        } else {
            // Type 8 is listed but does nothing; any type without a case is also ignored.
            switch (eventInfo.eventType) {
                case 4:
                    // Type 4 sets sendState 6 and sends event 272, just like the busy and timeout
                    // handlers.
                    CallManager.getInstance().sendState = 6;
                    CallManager.getInstance().sendSimpleEvent(272);
                    break;
                case 5:
                    CallManager.getInstance().notifyOpenAck(2);
                    break;
                case 6:
                    CallManager.getInstance().notifyOpenVideoAck(2);
                    break;
                case 7:
                    CallManager.getInstance().notifyCloseVideoAck(2);
                    break;
                case 8:
                    break;
                case 9:
                    CallManager.getInstance().notifyReconnectAck(2);
                    break;
            }
        }
    }

}
