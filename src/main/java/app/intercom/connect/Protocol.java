/*
 * Builds and reads the binary frame of the intercom protocol: a 33-byte head, a body and a 3-byte
 * tail. getRequestData calls buildBody and then buildHead, which needs the body length for the
 * total, and then adds the tail marker and a checksum and joins the three parts. buildBody here
 * gives an empty body, and a subclass overriding it supplies one. parse does the reverse for
 * exactly one complete received frame and returns null for anything it cannot read.
 */
package app.intercom.connect;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import app.intercom.constant.ProtocolConstants;
import app.intercom.session.ByteUtils;
import app.util.text.StringUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 协议基类
 */

public class Protocol {

    private static final String TAG = "BaseProtocol";
    /**
     * The layout parse reads is magic 3, version 2, source 2, a 4-byte field that buildHead fills
     * with the sequence, type 1, subtype 1, length 4, account 8 and timestamp 8, which is 33
     * bytes.
     */
    public int headLength = 33;   //头长度
    public int tailLength = 3;    //尾长度
    /**
     * Set once at construction to the smallest frame with a one-byte body, 37; parse itself
     * requires only 36, the size of an empty-body frame.
     */
    public int minLength = headLength + tailLength + 1;

    //报头
    public byte[] protocolVersion = ProtocolConstants.PROTOCOL_VER;  //2b
    public byte[] sourceId;    //源ID  2b
    /**
     * Shared by all instances and starting at 1; nextSequence returns it and then adds one, going
     * negative after Integer.MAX_VALUE.
     */
    public static int sequence = 0x0000001;
    public byte[] reserved;
    public byte typeFlag = 0;
    public byte subFlag = 0;
    public int totalLength;    //包总长度
    public byte[] accountBytes;
    public byte[] timestampBytes;
    public byte optionalByte;
    public int payloadLength;

    public byte[] headBytes;
    public byte[] bodyBytes;
    public byte[] tailBytes;

    /**
     * 数据包尾结束标号：FF FF*/
    public byte[] tailMarker = new byte[]{(byte) 0xFF, (byte) 0xFF};
    /**
     * The two's-complement negation of the byte sum, so all frame bytes including this one add up
     * to 0 modulo 256.
     */
    public byte checksum;
    /**
     * The leading bytes of every frame built here; parse reads past these 3 bytes without
     * comparing them.
     */
    public static final byte[] headMagic = new byte[]{(byte) 0xd1, (byte) 0xd2, (byte) 0xd5}; //自定义串

    public ProtocolCallback callback;

    /**
     * synchronized on the class, so builders in any instance get distinct numbers.
     */
    public static synchronized int nextSequence() {
        return sequence++;
    }

    /**
     * 构建报头
     *
     * @param targetAccountId 目标用户ID
     * @param targetTimestamp 目标时间戳
     */
    public synchronized boolean buildHead(byte[] targetAccountId, byte[] targetTimestamp) {

        // The parts must add up to exactly headLength: more throws BufferOverflowException from
        // put, and fewer leave zero bytes at the end. sourceId is not assigned in this class and
        // must be non-null here, or put throws NullPointerException.
        ByteBuffer headBuffer = ByteBuffer.allocate(headLength);

        this.accountBytes = targetAccountId;
        this.timestampBytes = targetTimestamp;

        // Needs buildBody to have run first; an empty body gives 33 + 3 + 0 = 36.
        this.totalLength = headLength + tailLength + bodyBytes.length;

        headBuffer.put(headMagic);
        headBuffer.put(protocolVersion);
        headBuffer.put(sourceId);
        headBuffer.put(ByteUtils.intToBytes(nextSequence()));
        headBuffer.put(this.typeFlag);
        headBuffer.put(this.subFlag);
        // The total length is written explicitly in little-endian order.
        headBuffer.put(ByteUtils.intToOrderedBytes(this.totalLength, ByteOrder.LITTLE_ENDIAN));  // 包括报头、数据体、报尾
        headBuffer.put(this.accountBytes);
        headBuffer.put(this.timestampBytes);

        headBytes = headBuffer.array();

        return true;
    }

    /**
     * 获取协议请求数据
     *
     * @param targetAccountId 目标用户ID
     * @param targetTimestamp 目标时间戳
     */
    public byte[] getRequestData(byte[] targetAccountId, byte[] targetTimestamp) {
        IntercomLogUtils.v(TAG, "getRequestData");
        // buildBody and buildHead always return true here; a false from an override reports
        // onFail(-1) and yields null.
        if (!buildBody()) {
            IntercomLogUtils.e(TAG, "buildBody failed.");
            if (callback != null) {
                callback.onFail(-1);
            }
            return null;
        }

        if (!buildHead(targetAccountId,
                targetTimestamp)) {
            IntercomLogUtils.e(TAG, "buildHead failed.");
            if (callback != null) {
                callback.onFail(-1);
            }

            return null;
        }

        ByteBuffer tailBuffer = ByteBuffer.allocate(tailLength);

        // checksum: negated byte sum of head, body and tail marker
        byte checksumTmp = 0;
        // If the head, body and marker bytes add to 0x05 modulo 256, the checksum is 0xFB, and
        // adding it gives 0x00. The marker's two 0xFF bytes count as -1 each.
        byte[][] packageDatas = {headBytes, bodyBytes, this.tailMarker};
        for (byte[] data : packageDatas) {
            for (byte d : data) {
                checksumTmp += d;
            }
        }

        this.checksum = (byte) (0 - checksumTmp);
        tailBuffer.put(tailMarker);
        tailBuffer.put(this.checksum);

        this.tailBytes = tailBuffer.array();
        ByteBuffer dataBuffer = ByteBuffer.allocate(headBytes.length + bodyBytes.length + tailBytes.length);
        dataBuffer.put(headBytes);
        dataBuffer.put(bodyBytes);
        dataBuffer.put(tailBytes);
        return dataBuffer.array();
    }

    /**
     * 构建数据体
     */
    public synchronized boolean buildBody() {
        bodyBytes = new byte[0];
        return true;
    }

    public static final Protocol parse(byte[] data) {
        IntercomLogUtils.v(TAG, "parse");
        if (data == null) {
            IntercomLogUtils.e(TAG, "data == null");
            return null;
        }

        if (data.length == 0) {
            IntercomLogUtils.e(TAG, "data length = 0");
            return null;
        }

        IntercomLogUtils.i(TAG, StringUtils2.newBuilder("data length = ").append(data.length).toString());

        // 36 is the size of an empty-body frame: 33 head bytes plus 3 tail bytes.
        if (data.length < 36) {
            IntercomLogUtils.e(TAG, StringUtils2.newBuilder("data length = ").append(data.length).append(", < ").append(36).append(" , invalid.").toString());
            return null;
        }

        try {
            byte[] headMagic = new byte[3];
            byte[] protocolVersion = new byte[2];
            byte[] sourceId = new byte[2];
            byte[] reserved = new byte[4];
            byte[] typeFlag = new byte[1];
            byte[] subTypeFlag = new byte[1];
            byte[] length = new byte[4];
            byte[] targetAccountId = new byte[8];
            byte[] targetTimestamp = new byte[8];
            byte[] optionalByte = new byte[1];

            ByteBuffer readBuffer = ByteBuffer.wrap(data);
            Protocol protocol = new Protocol();
            protocol.headBytes = new byte[protocol.headLength];
            //读取字节到byte数组中
            readBuffer.get(protocol.headBytes);

            ByteBuffer headBuffer = ByteBuffer.wrap(protocol.headBytes);
            headBuffer.get(headMagic);
            headBuffer.get(protocolVersion);
            headBuffer.get(sourceId);
            headBuffer.get(reserved);
            headBuffer.get(typeFlag);
            headBuffer.get(subTypeFlag);
            headBuffer.get(length);
            headBuffer.get(targetAccountId);
            headBuffer.get(targetTimestamp);

            //headMagic不需要处理
            protocol.protocolVersion = protocolVersion;
            protocol.sourceId = sourceId;
            protocol.reserved = reserved;
            protocol.typeFlag = typeFlag[0];
            protocol.subFlag = subTypeFlag[0];
            protocol.totalLength = ByteUtils.bytesToInt(length);
            protocol.accountBytes = targetAccountId;
            protocol.timestampBytes = targetTimestamp;

            // The buffer must hold exactly one frame, so a partial read or two joined frames gives
            // null; callers must split the stream first.
            if (data.length != protocol.totalLength) {
                IntercomLogUtils.e(TAG, StringUtils2.newBuilder("data length ").append(data.length).append(", parse length ").append(protocol.totalLength).append(", not equal.").toString());
                return null;
            }

            protocol.payloadLength = protocol.totalLength - protocol.headLength - protocol.tailLength;
            // Type 1 frames carry one extra byte between head and body. A 40-byte frame has a
            // 4-byte payload, or an option byte and 3 body bytes when the type is 1.
            if (typeFlag[0] == 1) {
                readBuffer.get(optionalByte);
                protocol.optionalByte = optionalByte[0];
                protocol.payloadLength--;
            }

            // A type-1 frame of only 36 bytes makes payloadLength -1; the
            // NegativeArraySizeException is caught below, and null is returned.
            protocol.bodyBytes = new byte[protocol.payloadLength];
            readBuffer.get(protocol.bodyBytes);
            protocol.tailBytes = new byte[protocol.tailLength];
            readBuffer.get(protocol.tailBytes);

            ByteBuffer tailBuffer = ByteBuffer.wrap(protocol.tailBytes);
            // The checksum is stored here but not compared against the data.
            tailBuffer.get(protocol.tailMarker);
            protocol.checksum = tailBuffer.get();

            return protocol;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
