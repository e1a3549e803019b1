/*
 * Shared parser for received signalling frames and encryptor for outgoing bodies. pushSignal
 * copies a received frame into rcvBuffer. pullSdpInfo then looks for the sync header and reads the
 * content type and session id at fixed offsets; for SDP requests it derives an AES key from the
 * session id and decrypts the SDP body. encryptBody derives a key the same way from sessionId,
 * either the id last parsed or a freshly incremented one, and encrypts outgoing data. Because the
 * instance is a singleton, rcvBuffer, rcvDataLength and sessionId are shared by every caller of
 * getInstance.
 */
package app.intercom.session;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.intercom.connect.Protocol;
import app.intercom.constant.ProtocolConstants;
import lombok.SneakyThrows;

public class SignalProtocol {
    private static class SignalProtocolHolder
    {
        private static final SignalProtocol instance = new SignalProtocol();
    }
    public static final byte[] EMPTY_BYTES = new byte[0];
    public int bodyLength;
    /**
     * Count of valid bytes in rcvBuffer. pullSdpInfo treats zero as "no pending frame" and resets
     * it to zero when there is no data, no sync header or too short a buffer.
     */
    public int rcvDataLength = 0;
    public byte[] cipherBuffer;
    public byte[] body;
    public static final byte[] HEADER_TAG = Protocol.headMagic;
    public byte encryptFlag;
    public byte reserved = ProtocolConstants.SIGNAL_ENCRYPTED;
    public int totalLength;
    public int tailLength = 1;
    public byte[] header;
    public byte checksum;
    public byte[] tail;
    public byte[] sessionKey;
    public byte[] version = { 3, 0 };
    public byte messageType = 0;
    public byte headerFlag;
    /**
     * Starts at 1. pullSdpInfo overwrites it from each SDP request frame, and encryptBody either
     * reads it or advances it through nextSessionId.
     */
    public int sessionId = 1;
    public byte headerLength = (byte) 17;
    public int headerOffset = 1;
    /**
     * Holds the last frame accepted by pushSignal; each accepted push replaces this initial
     * 2000-byte array with an exact-length copy.
     */
    public byte[] rcvBuffer = new byte[2000];


    public static synchronized SignalProtocol getInstance()
    {
        return SignalProtocolHolder.instance;
    }

    private SignalProtocol()
    {
    }

    public final byte[] buildKeyMaterial()
    {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});

        return buffer.array();
    }

    /**
     * Synchronized so concurrent increments are not lost. The first call returns 2, and past
     * Integer.MAX_VALUE the value wraps to Integer.MIN_VALUE.
     */
    public final synchronized int nextSessionId()
    {
        sessionId = (sessionId + 1);
        return sessionId;
    }

    public byte[] pullSdpInfo()
    {
        IntercomLogUtils.i("SignalProtocol", "pullSdpInfo()");
        try
        {
            if (rcvDataLength <= 0)
            {
                IntercomLogUtils.w("SignalProtocol", "pullSdpInfo() -- rcvDataLength <=0 return pull.");
                rcvDataLength = 0;
                return null;
            }
            IntercomLogUtils.i("SignalProtocol", "pullSdpInfo() -- rcv data(" + rcvBuffer.length + ") " + ByteUtils.toHexString(rcvBuffer, ' '));
            byte tempSyncData[] = new byte[3];
            // 搜索同步头
            int i = 0;
            // Slides a 3-byte window forward from offset 0 until it equals Protocol.headMagic or
            // the last start position, rcvDataLength - 3, has been tried.
            while ((!Arrays.equals(Protocol.headMagic, tempSyncData)) && (i <= rcvDataLength - 3))
            {
                System.arraycopy(rcvBuffer, i, tempSyncData, 0, 3);
                i = i + 1;
            }
            // After the loop the window holds either the match or the last bytes examined, so
            // comparing again tells the two exits apart. The match position is not kept, and the
            // fields below are read at fixed offsets from index 0.
            if (!Arrays.equals(Protocol.headMagic, tempSyncData))
            {
                IntercomLogUtils.w("SignalProtocol", "pullSdpInfo() -- SYNC_HEADER not found");
                rcvDataLength = 0;
                return null;
            }
            // With headerOffset at 1 this needs at least 19 bytes: an 18-byte frame returns null,
            // while a 19-byte frame goes on.
            if (rcvBuffer.length <= headerOffset + 17)
            {
                rcvDataLength = 0;
                return null;
            }

            byte contentTypeByte[] = new byte[1];// 获取命令类型
            // The content type sits at offset 12.
            System.arraycopy(rcvBuffer, 12, contentTypeByte, 0, 1);
            String contentTypeStr = ByteUtils.toHexString(contentTypeByte, ' ');
            if (contentTypeStr == null || contentTypeStr.length() < 2)
            {
                return null;
            }
            // 第一个是主标示，第二个是进一步细分类型
            String type = contentTypeStr.substring(0, 1);
            // The first character of the hex text is the main type and the second is the subtype.
            // Only text starting "11" reaches the decrypt path; other text starting "1" yields
            // null, and any other type returns the raw buffer.
            String request = contentTypeStr.substring(1, 2);

            if ("1".equals(type))
            {
                if ("1".equals(request))
                {
                    byte countByte[] = new byte[1];// 获取帧序列
                    // The frame sequence byte at offset 11 is only logged.
                    System.arraycopy(rcvBuffer, 11, countByte, 0, 1);
                    IntercomLogUtils.i("SignalProtocol", "request(" + countByte.length + ") " + ByteUtils.toHexString(countByte, ' '));

                    // 获取命令帧中的会话ID,用于解密SDP命令体
                    byte[] sessionIdByte = new byte[4];
                    // Bytes 7 to 10 hold the session id. It is stored in the shared field, so a
                    // later encryptBody call with effective true reuses it.
                    System.arraycopy(rcvBuffer, 7, sessionIdByte, 0, 4);
                    IntercomLogUtils.i("SignalProtocol", "sessionIdByte(" + sessionIdByte.length + ") " + ByteUtils.toHexString(sessionIdByte, ' '));
                    sessionId = ByteUtils.bytesToInt(sessionIdByte);// SessionId
                    IntercomLogUtils.i("SignalProtocol", "sessionIdByte(" + sessionIdByte.length + ") " + ByteUtils.toHexString(sessionIdByte, ' '));

                    /************************************* 构造解密密钥 **********************************/
                    byte[] sdpCommandData = new byte[rcvBuffer.length - 17 - 1];
                    // The ciphertext is everything after the 17 header bytes except the final
                    // byte; a 50-byte frame gives 32 bytes.
                    System.arraycopy(rcvBuffer, 17, sdpCommandData, 0, sdpCommandData.length);
                    byte keyMaterial[] = buildKeyMaterial();
                    byte sessionKey[] = ByteUtils.intToBytes(sessionId);
                    ByteBuffer buffer = ByteBuffer.allocate(keyMaterial.length);
                    
                    // The blocks are put as b3, b1, b4, b2, giving the same 16-byte layout that
                    // encryptBody builds. Material bytes 8-11 are ANDed with session-id byte 1,
                    // bytes 0-3 XORed with byte 3, bytes 12-15 ORed with byte 0, and bytes 4-7
                    // added to byte 2. Changing one side alone breaks decryption.
                    byte b3[] = new byte[] { (byte)(keyMaterial[8] & sessionKey[1]), (byte)(keyMaterial[9] & sessionKey[1]), (byte)(keyMaterial[10] & sessionKey[1]), (byte)(keyMaterial[11] & sessionKey[1]) };
                    byte b1[] = new byte[] { (byte)(keyMaterial[0] ^ sessionKey[3]), (byte)(keyMaterial[1] ^ sessionKey[3]), (byte)(keyMaterial[2] ^ sessionKey[3]), (byte)(keyMaterial[3] ^ sessionKey[3]) };
                    byte b4[] = new byte[] { (byte)(keyMaterial[12] | sessionKey[0]), (byte)(keyMaterial[13] | sessionKey[0]), (byte)(keyMaterial[14] | sessionKey[0]), (byte)(keyMaterial[15] | sessionKey[0]) };
                    byte b2[] = new byte[] { (byte)(keyMaterial[4] + sessionKey[2]), (byte)(keyMaterial[5] + sessionKey[2]), (byte)(keyMaterial[6] + sessionKey[2]), (byte)(keyMaterial[7] + sessionKey[2]) };
                    buffer.put(b3);
                    buffer.put(b1);
                    buffer.put(b4);
                    buffer.put(b2);

                    /************************************* 对SDP数据进行解密 **********************************/
                    // 生成密匙
                    byte[] aesSdpKey = buffer.array();
                    SecretKeySpec key = new SecretKeySpec(aesSdpKey, "AES");
                    // NoPadding requires the ciphertext length to be a multiple of 16; otherwise
                    // doFinal throws and the catch below returns null.
                    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    sdpCommandData = cipher.doFinal(sdpCommandData);
                    IntercomLogUtils.i("SignalProtocol", "sdpBodyByte(" + sdpCommandData.length + ") " + ByteUtils.toHexString(sdpCommandData, ' '));

                    // 获取SDP长度
                    byte[] sdpHeadByte = new byte[4];
                    System.arraycopy(sdpCommandData, 0, sdpHeadByte, 0, 4);
                    IntercomLogUtils.i("SignalProtocol", "" + sdpHeadByte.length + ") " + ByteUtils.toHexString(sdpHeadByte, ' '));
                    // The first 4 decrypted bytes hold the SDP length, and a length larger than
                    // the received frame is rejected.
                    int sdpHeadInt = ByteUtils.bytesToInt(sdpHeadByte);// SDP长度
                    IntercomLogUtils.i("SignalProtocol", "sdpHeadInt:" + sdpHeadInt);
                    if (sdpHeadInt > rcvBuffer.length)
                    {
                        return null;
                    }
                    // 获取SDP体
                    byte[] sdpBodyByte = new byte[sdpHeadInt - 1];
                    // Copies sdpHeadInt - 1 bytes starting after the length field; a length of 20
                    // copies 19 bytes from offsets 4 to 22. A length of 0, or one that runs past
                    // the decrypted data, throws, and the catch turns that into null.
                    System.arraycopy(sdpCommandData, 4, sdpBodyByte, 0, sdpBodyByte.length);
                    IntercomLogUtils.i("SignalProtocol", "sdpBodyByte(" + sdpBodyByte.length + ") " + ByteUtils.toHexString(sdpBodyByte, ' '));

                    return sdpBodyByte;
                }
                // Type "1" with any subtype other than "1" gives no result.
                return null;
            }
            else
            {
                // Other content types are handed back whole, without decryption.
                return rcvBuffer;
            }

        }
        catch (Exception e)
        {
            // Exceptions are printed and fall through to the null return.
            e.printStackTrace();
        }
        return null;
    }

    @SneakyThrows
    public byte[] encryptBody(byte[] data, boolean effective)
    {
        // effective false advances the shared session id; effective true keeps the current one,
        // such as the id last parsed by pullSdpInfo.
        if (!effective)
        {
            sessionId = nextSessionId();
        }
        IntercomLogUtils.i("SignalProtocol", "BodyISessionId:" + sessionId);
        byte[] keyMaterial = buildKeyMaterial();
        byte[] sessionID = ByteUtils.intToBytes(sessionId);

        // 根据会话ID构造加密密钥
        byte[] fixedKeySpec = null;
        ByteBuffer buffer = ByteBuffer.allocate(keyMaterial.length);

        // Same key layout as pullSdpInfo, put here in b1-b4 order.
        byte b1[] = new byte[] { (byte) (keyMaterial[8] & sessionID[1]), (byte) (keyMaterial[9] & sessionID[1]), (byte) (keyMaterial[10] & sessionID[1]),
                (byte) (keyMaterial[11] & sessionID[1]) };
        byte b2[] = new byte[] { (byte) (keyMaterial[0] ^ sessionID[3]), (byte) (keyMaterial[1] ^ sessionID[3]), (byte) (keyMaterial[2] ^ sessionID[3]),
                (byte) (keyMaterial[3] ^ sessionID[3]) };

        byte b3[] = new byte[] { (byte) (keyMaterial[12] | sessionID[0]), (byte) (keyMaterial[13] | sessionID[0]), (byte) (keyMaterial[14] | sessionID[0]),
                (byte) (keyMaterial[15] | sessionID[0]) };
        byte b4[] = new byte[] { (byte) (keyMaterial[4] + sessionID[2]), (byte) (keyMaterial[5] + sessionID[2]), (byte) (keyMaterial[6] + sessionID[2]),
                (byte) (keyMaterial[7] + sessionID[2]) };

        buffer.put(b1);
        buffer.put(b2);
        buffer.put(b3);
        buffer.put(b4);

        fixedKeySpec = buffer.array();
        SecretKeySpec keyspec = new SecretKeySpec(fixedKeySpec, "AES");
        IntercomLogUtils.i("cipher", keyspec.getAlgorithm() + " format=" + keyspec.getFormat());

        // PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes become 32 and 32 input bytes
        // become 48.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        IntercomLogUtils.i("cipher", cipher.getAlgorithm() + " Provider=" + cipher.getProvider().getName() + ' '
                + cipher.getProvider().getInfo());
        cipher.init(Cipher.ENCRYPT_MODE, keyspec);
        // The ciphertext is also kept in the body field.
        return body = cipher.doFinal(data);

    }

    /**
     * Stores one received frame for pullSdpInfo. length must not exceed data.length, or arraycopy
     * throws IndexOutOfBoundsException, which is not caught here.
     */
    public void pushSignal(byte[] data, int length)
    {
        if ((data == null) || (length <= 0))
        {
            IntercomLogUtils.w("SignalProtocol", "pushSignal() -- no data to push.");
            return;
        }
        else if (length > 2000)
        {
            // Frames over 2000 bytes are dropped, leaving the previous rcvBuffer and rcvDataLength
            // untouched.
            IntercomLogUtils.w("SignalProtocol", "pushSignal() -- data.length > BYTE_BUFFER_SIZE");
            return;
        }
        else
        {
            IntercomLogUtils.i("SignalProtocol", "pushSignal() -- start");
            // A fresh buffer makes rcvBuffer.length equal the frame length, which pullSdpInfo's
            // length checks and ciphertext slice depend on.
            rcvBuffer = new byte[length];
            System.arraycopy(data, 0, rcvBuffer, 0, length);
            // Afterwards rcvDataLength equals length; an earlier value is never carried over.
            rcvDataLength = 0;
            rcvDataLength += length;
            IntercomLogUtils.i("SignalProtocol", "pushSignal() -- end,responseData(" + rcvDataLength + ") "
                    + ByteUtils.toHexString(rcvBuffer, ' '));
            return;
        }

    }
}
