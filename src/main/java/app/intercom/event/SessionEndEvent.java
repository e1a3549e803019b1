/*
 * Closes a session that is hanging up: it stops both timers, resets the call, drops every pending
 * request and reports the hang-up with 1 to each listener.
 */
package app.intercom.event;

import app.intercom.call.CallManager;
import app.intercom.handler.EventHandler;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 会话结束 - in send state 6 (hanging up) the session is closed, the state goes back
 * to idle and the listeners are told the call is over.
 */
public class SessionEndEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("SessionEndEvent", "eventHandle(): event info -> " + eventInfo);
        CallManager manager = CallManager.getInstance();
        manager.stopIoCtrlTimer();
        manager.stopHeartBeatTimer2();
        manager.forceReset2();
        // Pending requests are cleared so that a reply arriving after the reset matches none of
        // them.
        manager.pendingEvents.clear();
        for (IntercomListener listener : manager.listeners) {
            listener.rcvHangUp(1);
        }
    }
}
