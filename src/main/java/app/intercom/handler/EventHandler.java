/*
 * Contract of a dispatch-table handler, which may throw IOException to its caller.
 */
package app.intercom.handler;

import com.telvozo.cloud.intercom.entity.EventInfo;

import java.io.IOException;

public interface EventHandler {
    void eventHandle(EventInfo eventInfo) throws IOException;
}
