/*
 * Checks PushPidFilter on ids made of a millisecond time plus a four-digit suffix: with a limit of
 * 30, an id stamped 60 s back is dropped, and an accepted id is dropped when it comes again.
 */
package app.intercom.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPidFilterTest {

    @Test
    public void expiredOrRepeatedPushIsDropped() {
        PushPidFilter filter = new PushPidFilter();
        long now = System.currentTimeMillis();
        assertFalse(filter.shouldHandlePush((now - 60000) + "0001", 30));
        assertTrue(filter.shouldHandlePush(now + "0002", 30));
        assertFalse(filter.shouldHandlePush(now + "0002", 30));
        // A limit of 0 lets the same old stamp through once.
        assertTrue(filter.shouldHandlePush((now - 60000) + "0003", 0));
        assertFalse(filter.shouldHandlePush((now - 60000) + "0003", 0));
    }
}
