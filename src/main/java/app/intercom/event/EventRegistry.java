/*
 * Builds the dispatch table once, when the class is loaded. add expands each command into one
 * EventEntry per listed state, so entries holds a row for each command-state pair in insertion
 * order. Each handler is a single instance shared by all of its rows.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.model.EventEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 事件表 - the handler of each command in each send state (0 idle, 1 request
 * pending or ringing, 4 answer sent, 5 talking, 6 hanging up). A command with no row for the
 * current state is dropped by IntercomTimerTask.
 */
public class EventRegistry {
    public static final EventEntry[] entries;

    static {
        EventHandler callStart = new CallStartEvent();
        EventHandler ringAckOk = new RingAckOkEvent();
        EventHandler hangUp = new HangUpEvent();
        List<EventEntry> list = new ArrayList<>();
        // 256, 262 and 257 are 0x0100, 0x0106 and 0x0101. A monitor (257) is taken only when idle,
        // while a ring or an app call is also taken in state 1.
        add(list, 256, callStart, 0, 1);
        add(list, 262, callStart, 0, 1);
        add(list, 257, callStart, 0);
        add(list, 258, new RingHookEvent(), 1);
        add(list, 260, new RingReconnectEvent(), 1, 4, 5);
        add(list, 261, hangUp, 1, 4, 5);
        add(list, 263, new RingRecordEvent(), 1);
        // 272 (0x0110, the device's OK) is routed by state: states 1 and 4 go to RingAckOkEvent, 5
        // to StreamRunningAckOkEvent and 6 to SessionEndEvent.
        add(list, 272, ringAckOk, 1, 4);
        add(list, 272, new StreamRunningAckOkEvent(), 5);
        add(list, 272, new SessionEndEvent(), 6);
        add(list, 273, new StreamRunningAckBusyEvent(), 1, 4, 5);
        add(list, 274, new StreamRunningAckNoEvent(), 1, 4, 5);
        add(list, 288, new RingOpenVideoEvent(), 1, 4, 5);
        add(list, 289, new CloseVideoEvent(), 1, 4, 5);
        add(list, 290, new RingOpenDoorEvent(), 1, 4, 5);
        add(list, 293, new StreamRunningAliveEvent(), 1, 4, 5);
        add(list, 512, new RingTimeOutEvent(), 1, 4, 5, 6);
        entries = list.toArray(new EventEntry[0]);
    }

    private static void add(List<EventEntry> list, int cmdType, EventHandler handler, int... states) {
        for (int state : states) {
            list.add(new EventEntry(cmdType, state, handler));
        }
    }
}
