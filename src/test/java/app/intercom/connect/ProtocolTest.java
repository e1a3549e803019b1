/*
 * Round-trips protocol frames through Protocol.parse. The logon frame is captured from a real
 * socket on a loopback ServerSocket, while the heartbeat and push ack frames are built directly.
 * assertFrame holds the checks every frame shares, and the logon test then feeds a hand-built ack
 * back to the connection to see it log on.
 */
package app.intercom.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.intercom.client.IntercomConnect;
import app.intercom.constant.ProtocolConstants;
import app.intercom.protocol.HeartbeatProtocol;
import app.intercom.protocol.PushMsgProtocol;
import app.intercom.session.ByteUtils;

import com.telvozo.cloud.intercom.common.IntercomUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private static final String PASSWORD = "0123456789abcdef0123456789ABCDEF";

    /**
     * Checks that the length field equals the byte count and that the last checksum byte makes all
     * bytes sum to 0 mod 256; e.g. if the other bytes sum to 0x1F3, the checksum must be 0x0D.
     */
    private static void assertFrame(byte[] frame, Protocol parsed, byte[] sourceId) {
        assertEquals(frame.length, parsed.totalLength);
        assertArrayEquals(sourceId, parsed.sourceId);
        assertArrayEquals(ProtocolConstants.PROTOCOL_VER, parsed.protocolVersion);
        int sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        assertEquals(0, sum & 0xFF);
        assertEquals(frame[frame.length - 1], parsed.checksum);
    }

    /** BaseConnect's logon, read by a loopback server: user reversed and 0xFF-padded, then the password; the ack logs on. */
    @Test
    public void logonFrameParsesBackAndItsAckLogsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the load below already sees these values instead of the
        // shipped defaults.
        context.getSharedPreferences(IntercomUser.PREFS, 0).edit().putLong("account_id", 0x123456L)
                .putString("username", "13800000000").putString("password", PASSWORD).commit();
        IntercomUser.getInstance().load(context);
        // Port 0 lets the system pick a free port, which the connection is then pointed at.
        try (ServerSocket server = new ServerSocket(0)) {
            // Null user and password are passed here, yet the asserts below find the stored
            // username and password in the frame.
            IntercomConnect connect = new IntercomConnect(context, "127.0.0.1", server.getLocalPort(), null, null);
            connect.startConnect();
            server.setSoTimeout(10000);
            Socket peer = server.accept();
            peer.setSoTimeout(10000);
            InputStream in = peer.getInputStream();
            long end = System.currentTimeMillis() + 10000;
            // Idles Robolectric's main looper while waiting, for at most 10 s, so anything
            // startConnect posted there can run and the frame can be written.
            while (in.available() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // 88 bytes is the whole logon frame; assertFrame confirms it against the frame's own
            // length field.
            byte[] frame = new byte[88];
            int n = 0;
            // read may return fewer bytes than asked, so it loops until the frame is complete.
            while (n < frame.length) {
                n += in.read(frame, n, frame.length - n);
            }
            Protocol logon = Protocol.parse(frame);
            assertFrame(frame, logon, ProtocolConstants.APP_LOGON);
            assertArrayEquals(ByteUtils.idToBytes("0001", 0x123456L), logon.accountBytes);
            byte[] user = Arrays.copyOfRange(logon.bodyBytes, 0, 20);
            assertEquals((byte) 0xFF, user[8]);
            // The 20-byte user field has 0xFF at index 8, then the 11 digits reversed: 13800000000
            // reads 00000000831.
            assertEquals("00000000831", new String(user, 9, 11, "ISO-8859-1"));
            // The 32-character password follows at body offset 20, also reversed.
            assertEquals(new StringBuilder(PASSWORD).reverse().toString(), new String(logon.bodyBytes, 20, 32, "ISO-8859-1"));

            connect.onReceive(logonAck());
            assertEquals(BaseConnect.LogonState.LoggedOn, connect.logonState);
            // Reset and the timer cancel stop the connection's work so nothing runs on after the
            // test.
            connect.reset();
            connect.timer.cancel();
        }
    }

    private static byte[] logonAck() {
        Protocol ack = new Protocol() {
            @Override
            public synchronized boolean buildBody() {
                bodyBytes = new byte[]{ProtocolConstants.ACK_OK};
                return true;
            }
        };
        ack.sourceId = ProtocolConstants.APP_LOGON;
        ack.typeFlag = 1;
        return ack.getRequestData(new byte[8], new byte[8]);
    }

    @Test
    public void heartbeatAndPushAckFramesParseBack() {
        byte[] heartbeat = HeartbeatProtocol.getInstance().getRequestData(ByteUtils.idToBytes("0001", 7L), ByteUtils.idToBytes("0000", 0L));
        Protocol parsed = Protocol.parse(heartbeat);
        assertFrame(heartbeat, parsed, ProtocolConstants.HEARTBEAT);
        assertEquals(0, parsed.bodyBytes.length);

        PushMsgProtocol push = PushMsgProtocol.getInstance();
        push.sessionId = ByteUtils.intToBytes(99);
        byte[] ack = push.sendPushAck(ByteUtils.idToBytes("0000", 5L), ByteUtils.idToBytes("0000", 6L));
        parsed = Protocol.parse(ack);
        assertFrame(ack, parsed, ProtocolConstants.PUSH_MSG);
        assertEquals(1, parsed.typeFlag);
        assertEquals(ProtocolConstants.ACK_OK, parsed.optionalByte);
        // The sessionId 99 set above comes back in the reserved field, and the second id passed to
        // sendPushAck comes back in the timestamp field.
        assertEquals(99, ByteUtils.bytesToInt(parsed.reserved));
        assertTrue(Arrays.equals(ByteUtils.idToBytes("0000", 6L), parsed.timestampBytes));
    }
}
