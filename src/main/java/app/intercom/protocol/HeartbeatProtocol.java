/*
 * Defines the heartbeat message as a singleton Protocol whose only own setting is sourceId
 * HEARTBEAT. It adds no fields or overrides, so head, body and request data are built by the
 * inherited Protocol methods.
 */
package app.intercom.protocol;

import app.intercom.constant.ProtocolConstants;
import app.intercom.connect.Protocol;

public class HeartbeatProtocol extends Protocol {

    private HeartbeatProtocol() {
        super();
        sourceId = ProtocolConstants.HEARTBEAT;
    }

    /**
     * 单例入口
     *
     * @return HeartbeatProtocol
     */
    public static synchronized HeartbeatProtocol getInstance() {
        // The instance is created when the holder class first loads.
        return HeartbeatProtocolHolder.instance;
    }

    /**
     * 静态内部类,保证安全问题
     */
    private static class HeartbeatProtocolHolder {
        public static final HeartbeatProtocol instance = new HeartbeatProtocol();
    }

}
