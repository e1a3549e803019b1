/*
 * Pairs a command and a send state with its handler; EventRegistry creates one of these for each
 * state it lists.
 */
package app.intercom.model;

import app.intercom.handler.EventHandler;

/**
 * One row of the event table: the handler of a command in one send state.
 */
public class EventEntry {
    public int cmdType;
    public int state;
    public EventHandler handler;

    public EventEntry(int cmdType, int state, EventHandler handler) {
        this.cmdType = cmdType;
        this.state = state;
        this.handler = handler;
    }

    @Override
    public String toString() {
        // Shows only the handler's simple class name, so a shared handler instance prints the same
        // in each of its rows.
        return "EventEntry{cmdType=" + cmdType + ", state=" + state + ", handler=" + handler.getClass().getSimpleName() + "}";
    }
}
