/*
 * Builds the push-message acknowledgement, a singleton Protocol with sourceId PUSH_MSG and its own
 * header layout carrying a 4-byte session id. sendPushAck sets typeFlag to 1 and calls the
 * inherited getRequestData. That call presumably runs the overridden buildBody and buildHead, but
 * this class does not show it. The body is one byte with value 0x01.
 */
package app.intercom.protocol;

import app.intercom.constant.ProtocolConstants;
import app.intercom.connect.Protocol;
import app.intercom.session.ByteUtils;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Description : PushMsgProtocol
 */
public class PushMsgProtocol extends Protocol {
    public byte[] sessionId;

    private PushMsgProtocol() {
        super();
        super.sourceId = ProtocolConstants.PUSH_MSG;
    }

    /**
     * 单例入口
     *
     * @return PushMsgProtocol
     */
    public static synchronized PushMsgProtocol getInstance() {
        return PushMsgProtocolHolder.instance;
    }

    /**
     * 构建Head
     *
     * @param deviceId device id
     * @param sn       sn
     * @return true 成功 false 失败
     */
    @Override
    public synchronized boolean buildHead(byte[] deviceId, byte[] sn) {
        // The session id must be exactly 4 bytes, otherwise no header is built.
        if (sessionId == null || sessionId.length != 4) {
            IntercomLogUtils.e("PushMsgProtocol", "bSessionId invalid, cancel.");
            return false;
        }

        // Head fields go in this order: magic, version, sourceId, sessionId, typeFlag, subFlag,
        // total length, deviceId, sn.
        ByteBuffer headBuffer = ByteBuffer.allocate(super.headLength);

        headBuffer.put(Protocol.headMagic);
        headBuffer.put(super.protocolVersion);
        headBuffer.put(this.sourceId);
        headBuffer.put(this.sessionId);
        headBuffer.put(typeFlag);
        headBuffer.put(subFlag);
        // The total length counts head, tail and body, little-endian. With the 1-byte body it is
        // headLength + tailLength + 1. bodyBytes must already be set before this line runs.
        headBuffer.put(ByteUtils.intToBytes(super.headLength + super.tailLength + bodyBytes.length, ByteOrder.LITTLE_ENDIAN));
        headBuffer.put(deviceId);
        headBuffer.put(sn);

        headBytes = headBuffer.array();
        return true;
    }


    /**
     * 应答
     *
     * @param deviceId device id
     * @param sn       sn
     * @return send data
     */
    public byte[] sendPushAck(byte[] deviceId, byte[] sn) {
        // typeFlag is set on the shared singleton and stays 1 for later messages.
        this.typeFlag = 0x01;
        return super.getRequestData(deviceId, sn);
    }

    /**
     * 构建body
     *
     * @return success true fail false
     */
    @Override
    public boolean buildBody() {
        // The body is always the single byte 0x01.
        byte pushMsgId = 0x01;
        bodyBytes = new byte[]{pushMsgId};
        return true;
    }

    /**
     * 静态内部类,保证安全问题
     */
    private static class PushMsgProtocolHolder {
        public static final PushMsgProtocol instance = new PushMsgProtocol();
    }


}
