/*
 * Routes the device's OK by the event type of the request it answers; every matched case stops the
 * reply timer before telling the listeners.
 */
package app.intercom.event;

import app.intercom.call.CallManager;
import app.intercom.handler.EventHandler;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 会话应答 - the device's OK (0x0110) to a call, app call or monitor request, or, in
 * send state 4, to the answer (hook) request; any other OK goes to StreamRunningAckOkEvent.
 */
public class RingAckOkEvent implements EventHandler {
    private final StreamRunningAckOkEvent streamAck = new StreamRunningAckOkEvent();

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("RingAckOkEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager manager = CallManager.getInstance();
        // Types 1, 2 and 3 report call, app-call and monitor success. Types outside 0 to 3 go to
        // this class's own StreamRunningAckOkEvent, a separate instance from the one in the
        // registry.
        switch (eventInfo.eventType) {
            case 1:
                manager.stopIoCtrlTimer();
                for (IntercomListener listener : manager.listeners) {
                    listener.deviceCallSuccess(eventInfo);
                }
                break;
            case 2:
                manager.stopIoCtrlTimer();
                manager.notifyAppCallSuccess(1);
                break;
            case 3:
                manager.stopIoCtrlTimer();
                manager.notifyMonitorSuccess(1, manager.monitorHookSupport, manager.videoDevice);
                break;
            case 0:
                // The hook request (0x0102) has no event type, so its OK is the one without one.
                if (manager.sendState == 4) {
                    manager.stopIoCtrlTimer();
                    // Moving to state 5 sends later OKs through the registry to
                    // StreamRunningAckOkEvent.
                    manager.sendState = 5;
                    manager.notifyAnswerAck(1);
                }
                break;
            default:
                streamAck.eventHandle(eventInfo);
                break;
        }
    }
}
