/*
 * Holds the wire values of the intercom protocols in one place, as the class comment lays out. The
 * source ids are compared with Arrays.equals against a frame's source id, as IntercomConnect does,
 * because array fields have no value equality.
 */
package app.intercom.constant;

/**
 * Wire values of the intercom protocols that the code does not carry itself, chosen once here;
 * the stand-in peers in stubs/ (cloud server, door station) use the same.
 * <ul>
 * <li>Byte order: every int the protocols write through ByteUtils (sequence, session id, SDP
 * length, IOCtrl command) is little-endian, like the total lengths Protocol and SignalProtocol
 * write explicitly (ByteUtils.BYTE_ORDER).</li>
 * <li>Ids (ByteUtils.idToBytes): 8 bytes = 2-byte hex prefix ("0001" app account, "0000" none)
 * followed by the low 6 bytes of the id, most significant first.</li>
 * <li>Cloud frame (app.intercom.connect.Protocol): head 33 B, magic D1 D2 D5, then PROTOCOL_VER and
 * a source id below. Acks have type flag 1 and one result byte before the body; ACK_OK is success.
 * A push (PUSH_MSG, type flag 0) carries its session id in bytes 7..10, the device id and sn in
 * the two 8-byte ids, and a UTF-8 JSON body: "pid" (ms timestamp + 4 digits), "validTime"
 * (seconds) and the EventInfo fields (e.g. cmdType, deviceUid, deviceNo, houseNo, deviceName).
 * The JPush callParam of IntercomManager.startCall is the same JSON.</li>
 * <li>Signalling frame (IOCtrl, SignalProtocol): byte 12 is SIGNAL_ENCRYPTED for a body encrypted
 * with the session key; a receiver reads any other value as plain text.</li>
 * </ul>
 */
public class ProtocolConstants {
    public static final byte[] PROTOCOL_VER = {0x01, 0x00};
    /**
     * Logon and heartbeat are seen as acks with type flag 1, and the push as a request with type
     * flag 0.
     */
    public static final byte[] APP_LOGON = {0x00, 0x01};
    public static final byte[] HEARTBEAT = {0x00, 0x02};
    public static final byte[] PUSH_MSG = {0x00, 0x03};
    /**
     * This is the result byte of an ack; any other value counts as failure, so only a logon ack
     * carrying it sets LoggedOn.
     */
    public static final byte ACK_OK = 0x01;
    public static final byte SIGNAL_ENCRYPTED = 0x11;
}
