/*
 * Checks CallManager's request-reply matching under Robolectric. A sent event records its RID as
 * pending, and a device reply with that RID is queued with the pending event type and clears it. A
 * second identical reply finds nothing.
 */
package app.intercom.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.telvozo.cloud.intercom.entity.EventInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    /**
     * Pops the next recorded service start and returns its EventInfo extra, the event CallManager
     * handed to IntercomService.
     */
    private static EventInfo nextEvent(Application app) {
        return (EventInfo) shadowOf(app).getNextStartedService().getSerializableExtra("eventInfo");
    }

    /** The device's reply carries the request's RID: it gets the pending request's event type, once. */
    @Test
    public void replyRidIsMatchedToItsPendingEvent() {
        Application app = RuntimeEnvironment.getApplication();
        CallManager manager = CallManager.getInstance();
        manager.context = app;
        shadowOf(app).clearStartedServices(); // the Application's IntercomManager.init
        manager.fromAddress = "000100001234" + "0100?11";
        manager.toAddress = "0001-0002?774";
        manager.sendSimpleEvent(290);
        EventInfo request = nextEvent(app);
        assertEquals(5, request.eventType);

        // A reply swaps From and To and repeats the request's RID, in the line format
        // handleReceivedSdp parses.
        String reply = "From=" + request.to + "\nTo=" + request.from + "\nRID=" + request.rid + "\n";
        manager.handleReceivedSdp(272, reply.getBytes(), reply.length());
        EventInfo ack = nextEvent(app);
        assertEquals(272, ack.cmdType);
        assertEquals(5, ack.eventType);
        assertTrue(manager.pendingEvents.isEmpty());

        manager.handleReceivedSdp(272, reply.getBytes(), reply.length());
        // The second reply no longer matches, so its eventType stays 0.
        assertEquals(0, nextEvent(app).eventType);
    }
}
