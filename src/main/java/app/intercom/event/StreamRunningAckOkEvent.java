/*
 * Handles a successful answer to a pending operation and reports code 1 to the matching ack, with
 * no check of isRequest. Open and reconnect do extra work first. Open swaps the heartbeat timer
 * for a 5000 io-control timer. Reconnect restarts the stream.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.entity.EventInfo;

/**
 * Description :运行的流没有超时
 */
public class StreamRunningAckOkEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        StringUtils2.logAndReset("eventHandle(): event info -> ", eventInfo, "StreamRunningAckOkEvent");
        switch (eventInfo.eventType) {
            // Even a success of type 4 ends the call with state 6 and event 272.
            case 4:
                CallManager.getInstance().sendState = 6;
                CallManager.getInstance().sendSimpleEvent(272);
                break;
            case 5:
                // Heartbeat timer 2 is stopped before the io-control timer is armed and the open
                // ack is reported.
                CallManager.getInstance().stopHeartBeatTimer2();
                CallManager.getInstance().startIoCtrlTimer(5000);
                CallManager.getInstance().notifyOpenAck(1);
                break;
            case 6:
                CallManager.getInstance().notifyOpenVideoAck(1);
                break;
            case 7:
                CallManager.getInstance().notifyCloseVideoAck(1);
                break;
            case 9:
                // The stream is reconnected and both media are reopened, then heartbeat timer 2
                // restarts with 15000. Event 293 and the ack go out only after that.
                IntercomClient.getInstance().startConnect((short) 0, (String) null);
                IntercomClient.getInstance().openVideo();
                IntercomClient.getInstance().openAudio();
                CallManager.getInstance().startHeartBeatTimer2(15000);
                CallManager.getInstance().sendSimpleEvent(293);
                CallManager.getInstance().notifyReconnectAck(1);
                break;
            default:
                break;
        }
    }

}
