// Stand-in for the cloud intercom server that HeartbeatService keeps a link to: not part of this
// repository. One loopback TCP client at a time, on the given port (0: a free one); frames are the app's cloud frames
// (app.intercom.connect.Protocol, ProtocolConstants), one per write. It acks a logon of `username`
// with ACK_OK (anyone else with 0x00; none while answerLogons is off) and every heartbeat (none while
// answerHeartbeats is off), and
// push(json) sends a PUSH_MSG whose ack it keeps; each frame received is kept in `received`.
package standin.intercom;

import app.intercom.connect.Protocol;
import app.intercom.constant.ProtocolConstants;
import app.intercom.session.ByteUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class CloudServer implements Closeable {
    public final int port;
    public final LinkedBlockingQueue<Protocol> received = new LinkedBlockingQueue<>();
    public volatile boolean answerLogons = true;
    public volatile boolean answerHeartbeats = true;
    private final String username;
    private final ServerSocket server;
    private volatile OutputStream out;
    private int session;

    public CloudServer(String username, int port) throws IOException {
        this.username = username;
        server = new ServerSocket();
        server.setReuseAddress(true); // the port of a server just closed binds again
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5);
        this.port = server.getLocalPort();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        out = socket.getOutputStream();
                        serve(socket.getInputStream());
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "CloudServer");
        t.setDaemon(true);
        t.start();
    }

    private void serve(InputStream in) throws IOException {
        byte[] head = new byte[33];
        while (readFully(in, head, 0, 33)) {
            int length = ByteUtils.bytesToInt(Arrays.copyOfRange(head, 13, 17));
            byte[] frame = Arrays.copyOf(head, length);
            if (!readFully(in, frame, 33, length - 33)) {
                return;
            }
            Protocol p = Protocol.parse(frame);
            if (p == null || p.typeFlag == 1) {
                if (p != null) {
                    received.offer(p);
                }
                continue;
            }
            received.offer(p);
            if (Arrays.equals(p.sourceId, ProtocolConstants.APP_LOGON) && answerLogons) {
                String user = new StringBuilder(new String(p.bodyBytes, 0, 20, StandardCharsets.ISO_8859_1).replace("\u00ff", "")).reverse().toString();
                write(frame(p.sourceId, 1, username.equals(user) ? ProtocolConstants.ACK_OK : 0, new byte[0], p.accountBytes, p.timestampBytes));
            } else if (Arrays.equals(p.sourceId, ProtocolConstants.HEARTBEAT) && answerHeartbeats) {
                write(frame(p.sourceId, 1, ProtocolConstants.ACK_OK, new byte[0], p.accountBytes, p.timestampBytes));
            }
        }
    }

    /** Pushes an event (the JSON of ProtocolConstants) from device deviceId. */
    public void push(String json, long deviceId) throws IOException {
        write(frame(ProtocolConstants.PUSH_MSG, 0, 0, json.getBytes(StandardCharsets.UTF_8), ByteUtils.idToBytes("0000", deviceId), ByteUtils.idToBytes("0000", 0L)));
    }

    private synchronized byte[] frame(byte[] sourceId, int typeFlag, int ackByte, final byte[] body, byte[] id1, byte[] id2) {
        final byte[] payload = typeFlag == 1 ? new byte[]{(byte) ackByte} : body;
        Protocol p = new Protocol() {
            @Override
            public synchronized boolean buildBody() {
                bodyBytes = payload;
                return true;
            }
        };
        p.sourceId = sourceId;
        p.typeFlag = (byte) typeFlag;
        byte[] frame = p.getRequestData(id1, id2);
        if (typeFlag == 0) {
            System.arraycopy(ByteUtils.intToBytes(++session), 0, frame, 7, 4);
            frame[frame.length - 1] = 0;
            byte sum = 0;
            for (byte b : frame) {
                sum += b;
            }
            frame[frame.length - 1] = (byte) -sum;
        }
        return frame;
    }

    private synchronized void write(byte[] frame) throws IOException {
        if (out == null) {
            throw new IOException("no client");
        }
        out.write(frame);
        out.flush();
    }

    private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                return false;
            }
            off += n;
            len -= n;
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
