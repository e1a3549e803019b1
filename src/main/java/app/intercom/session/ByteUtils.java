/*
 * Converts ints and ids to the byte layouts of the intercom protocols, and ids to hex addresses.
 * The overloads without an order use the little-endian BYTE_ORDER, so intToBytes(1) gives 01 00 00
 * 00.
 */
package app.intercom.session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte conversions of the intercom protocols (byte order and id layout: ProtocolConstants).
 */
public class ByteUtils {
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static byte[] intToBytes(int value) {
        return intToBytes(value, BYTE_ORDER);
    }

    public static byte[] intToBytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    public static byte[] intToOrderedBytes(int value, ByteOrder order) {
        return intToBytes(value, order);
    }

    public static int bytesToInt(byte[] bytes) {
        // Reads only the first four bytes; a shorter array throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 4).order(BYTE_ORDER).getInt();
    }

    /**
     * 8-byte id: the 2 bytes of hexPrefix, then the low 6 bytes of id, most significant first.
     */
    public static byte[] idToBytes(String hexPrefix, long id) {
        int prefix = Integer.parseInt(hexPrefix, 16);
        byte[] out = new byte[8];
        out[0] = (byte) (prefix >> 8);
        out[1] = (byte) prefix;
        // Fills from the last byte backwards, so id 0x123456789A becomes 00 12 34 56 78 9A after
        // the prefix, and any bits above the low 48 are dropped.
        for (int i = 7; i >= 2; i--) {
            out[i] = (byte) id;
            id >>= 8;
        }
        return out;
    }

    /**
     * An app account id as its 8-byte id ("0001" prefix); convert(byte[]) then gives its hex address.
     */
    public static byte[] convert(long accountId) {
        return idToBytes("0001", accountId);
    }

    public static String convert(byte[] id) {
        return toHexString(id, (char) 0);
    }

    /**
     * Two upper-case hex digits per byte, joined by sep (none when sep is 0).
     */
    public static String toHexString(byte[] data, char sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && sep != 0) {
                sb.append(sep);
            }
            // Masking after the shift keeps negative bytes correct: 0xAB gives a then b, which are
            // upper-cased to AB at the end.
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }

    public static String bytesToHex(byte[] data, char sep) {
        return toHexString(data, sep);
    }
}
