/*
 * Runs one tick of the service's core loop. It calls CallManager.handleTimeouts at most once every
 * 20 ms of elapsedRealtime. It then takes the oldest queued EventInfo and runs the handler of the
 * first EventRegistry entry whose cmdType and state both match. Each tick handles at most one
 * event.
 */
package app.intercom.service;

import app.intercom.model.EventEntry;
import app.intercom.call.CallManager;
import app.intercom.event.EventRegistry;

import android.os.SystemClock;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.service.IntercomService;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.io.IOException;

public class IntercomTimerTask implements Runnable {
    public final IntercomService service;

    public IntercomTimerTask(IntercomService service) {
        this.service = service;
    }

    @Override
    public void run() {

        long now = SystemClock.elapsedRealtime();
        // The last-check time is stored on the service, so the 20 ms gate holds across separate
        // task objects.
        if (now - IntercomService.getLastTimeoutCheckTime(this.service) >= 20L) {
            CallManager.getInstance().handleTimeouts();
            IntercomService.setLastTimeoutCheckTime(this.service, now);
        }

        try {
            // With an empty queue the tick ends after the timeout check.
            if (IntercomService.getEventInfoList(this.service).size() == 0) {
                return;
            }

            EventInfo eventInfo = (EventInfo) IntercomService.getEventInfoList(this.service).get(0);

            // sendState is read once, so a handler that changes it does not affect matching for
            // this event.
            int senState = CallManager.getInstance().sendState;
            IntercomLogUtils.i("IntercomService", "startCoreTimer(): eventInfoSize = " + IntercomService.getEventInfoList(this.service).size() + ",cmd = " + eventInfo.cmdType + ",state = " + senState);

            boolean found = false;
            // The first match wins, so the order of the entries matters when two share a cmdType
            // and state.
            for (int i = 0; i < EventRegistry.entries.length; ++i) {
                if (eventInfo.cmdType == EventRegistry.entries[i].cmdType && senState == EventRegistry.entries[i].state) {
                    EventEntry func = EventRegistry.entries[i];

                    IntercomLogUtils.i("IntercomService", "startCoreTimer(): " + func.toString());
                    try {
                        // IOException or a runtime exception from a handler is logged here so the
                        // event is still removed below.
                        func.handler.eventHandle(eventInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                        IntercomLogUtils.e("IntercomService", "startCoreTimer(): IOException:" + e.getMessage());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        IntercomLogUtils.e("IntercomService", "startCoreTimer(): RuntimeException:" + e.getMessage());
                    }

                    found = true;
                    break;
                }
            }

            // An event with no match for the current state is logged here and then dropped by the
            // removal below. For example, a command arriving while sendState is 6 with no entry
            // for state 6 is lost.
            if (!found) {
                IntercomLogUtils.e("IntercomService", "startCoreTimer(): notFindCmd: " + eventInfo.cmdType + ",state=" + senState);
            }


            // Events are taken from the head of the list, so they are processed in arrival order.
            IntercomService.getEventInfoList(this.service).remove(0);
        } catch (Exception e) {
            // If anything outside the handler throws before the removal, the event stays at the
            // head and is tried again on the next tick.
            e.printStackTrace();
            IntercomLogUtils.e("IntercomService", "startCoreTimer(): tragic!!!");
        }
    }
}
