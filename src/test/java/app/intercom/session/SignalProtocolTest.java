/*
 * Sends SDP text through IntercomClient and reads it back from the shared SignalProtocol
 * singleton, for both command values. The client leaves the frame in the protocol's header, body
 * and tail fields. The test joins those bytes, checks their byte sum, and feeds them to
 * pushSignal. It then expects pullSdpInfo to give the same text and the session id to come back.
 */
package app.intercom.session;

import static org.junit.Assert.assertEquals;

import app.intercom.call.IntercomClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SignalProtocolTest {

    /** The frame IntercomClient sends (a request with a new session key, then an ack keeping it) reads back as its SDP. */
    @Test
    public void encryptedSignalDecryptsToTheSameSdp() {
        SignalProtocol protocol = SignalProtocol.getInstance();
        for (short cmd : new short[]{0x0120, 0x0110}) {
            String sdp = "From=00010000123401000/0102-0304?11\nTo=0001-0002?774\nRID=1700000000" + cmd + "\n";
            IntercomClient.getInstance().sendSdpInfo2(cmd, sdp);
            IntercomClient.getInstance().sendIoCtrl();
            int sent = protocol.sessionId;
            // The parts are joined in sending order into a buffer of totalLength; if the parts
            // held more bytes than that, put would throw BufferOverflowException.
            byte[] frame = ByteBuffer.allocate(protocol.totalLength).put(protocol.header).put(protocol.body).put(protocol.tail).array();
            int sum = 0;
            for (byte b : frame) {
                sum += b;
            }
            // The frame's bytes, added as signed values, must leave a low byte of 0, so the frame
            // balances its own sum.
            assertEquals(0, sum & 0xFF);

            // Cleared so the assertion below shows that pushSignal read the id back out of the
            // frame, rather than the field keeping the value it had when the frame was sent.
            protocol.sessionId = 0;
            protocol.pushSignal(frame, frame.length);
            assertEquals(sdp, new String(protocol.pullSdpInfo(), StandardCharsets.UTF_8));
            assertEquals(sent, protocol.sessionId);
        }
    }
}
