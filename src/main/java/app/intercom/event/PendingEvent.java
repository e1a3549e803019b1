/*
 * Plain holder; CallStartEvent adds one to CallManager.pendingEvents for each request.
 */
package app.intercom.event;

/**
 * A request sent to the device and awaiting its reply: the reply's RID is the request's timestamp.
 */
public class PendingEvent {
    public int eventType;
    public long timestamp;
}
