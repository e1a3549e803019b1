/*
 * Reacts to an operation timing out. The eventType tells it which pending step failed. Open,
 * open-video and close-video acks are reported with code 3. Hang-up and any unlisted type set
 * sendState to 6 and send event 272.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.entity.EventInfo;

/**
 * Description :伪socket packet超时
 */
public class RingTimeOutEvent implements EventHandler {
    @Override
    public void eventHandle(EventInfo eventInfo) {
        StringUtils2.logAndReset("eventHandle(): event info -> ", eventInfo, "RingTimeOutEvent");

        // Case 4 and the default branch do the same thing.
        switch (eventInfo.eventType) {
            case 4:
                CallManager.getInstance().sendState = 6;
                CallManager.getInstance().sendSimpleEvent(272);
                break;
            case 5:
                CallManager.getInstance().notifyOpenAck(3);
                break;
            case 6:
                CallManager.getInstance().notifyOpenVideoAck(3);
                break;
            case 7:
                CallManager.getInstance().notifyCloseVideoAck(3);
                break;
            // A timeout of type 8 is reported only if IntercomClient says video is not OK. In that
            // case it raises a network error with code 3 and sends event 261.
            case 8:
                if (!IntercomClient.getInstance().isVideoOK()) {
                    CallManager.getInstance().notifyNetworkErr(3);
                    CallManager.getInstance().sendSimpleEvent(261);
                    return;
                }
                break;
            case 10:
                // Type 10 restarts the timer with 0 and sends event 261 with flag 1.
                CallManager.getInstance().startIoCtrlTimer(0);
                CallManager.getInstance().sendEventWithFlag(261, 1);
                break;
            default:
                CallManager.getInstance().sendState = 6;
                CallManager.getInstance().sendSimpleEvent(272);
                break;
        }
    }

}
