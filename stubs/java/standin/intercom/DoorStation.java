// Stand-in for a door station, the intercom device the app reaches over the TUTK P2P SDK: not part
// of this repository. It serves IotcLoopback sessions on a loopback port and registers its UID
// ("iotc.peer.<uid>", read by the IOTCAPIs stand-in). It speaks the app's signalling frame
// (app.intercom.session.SignalProtocol layout, ProtocolConstants; key material shared with the app):
// every request is answered with replyCode (0x0110 OK; 0x0111 busy or 0x0112 no stream refuse; 0 none)
// echoing its RID; "open video" streams videoFrames on the AV channel, "answer" logs on to the app's
// AudioBackChannel and keeps the app's microphone frames, "reconnect" (0x0104, on a new session) does
// both; hangUp() sends its own hang-up (0x0105).
package standin.intercom;

import app.intercom.constant.ProtocolConstants;
import app.intercom.session.ByteUtils;
import app.intercom.session.SignalProtocol;

import com.tutk.IOTC.IotcLoopback;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DoorStation implements Closeable {
    public final String uid;
    /** Each signalling message received: its command and SDP text. */
    public final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<byte[]> micFrames = new LinkedBlockingQueue<>();
    public final List<byte[]> videoFrames = new CopyOnWriteArrayList<>();
    public volatile int replyCode = 0x0110;
    public volatile boolean doorOpened;
    private final String account, password;
    private final ServerSocket server;
    private volatile IotcLoopback.Link link;
    private volatile boolean streaming;
    private volatile String appAddress, ownAddress;
    private int sessionId = 1000;

    public DoorStation(String uid, String account, String password) throws IOException {
        this.uid = uid;
        this.account = account;
        this.password = password;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("iotc.peer." + uid, "localhost:" + server.getLocalPort());
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(new IotcLoopback.Link(server.accept()));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    private void serve(final IotcLoopback.Link l) {
        daemon(new Runnable() {
            @Override
            public void run() {
                IotcLoopback.Packet hello = l.poll(IotcLoopback.HELLO, 0, 5000);
                IotcLoopback.Packet login = l.poll(IotcLoopback.LOGIN, 0, 5000);
                boolean ok = hello != null && uid.equals(new String(hello.data, StandardCharsets.UTF_8)) && login != null
                        && account.equals(new String(login.info, StandardCharsets.UTF_8)) && password.equals(new String(login.data, StandardCharsets.UTF_8));
                try {
                    l.send(new IotcLoopback.Packet(IotcLoopback.LOGIN_ACK, 0, ok ? 0 : -1, null, null));
                } catch (IOException e) {
                    ok = false;
                }
                if (!ok) {
                    l.close();
                    return;
                }
                link = l;
                while (!l.closed) {
                    IotcLoopback.Packet p = l.poll(IotcLoopback.IOCTRL, 0, 100);
                    if (p != null) {
                        onSignal(p.type, p.data);
                    }
                }
            }
        });
    }

    private void onSignal(int cmd, byte[] frame) {
        String sdp = decode(frame);
        received.offer(new String[]{String.valueOf(cmd), sdp});
        if (cmd == 0x0110 || cmd == 0x0111 || cmd == 0x0112) {
            return;
        }
        String from = field(sdp, "From"), to = field(sdp, "To");
        appAddress = from;
        ownAddress = to;
        if ((cmd == 0x0102 || cmd == 0x0104) && field(sdp, "AudioBackChannel") != null) {
            talk(Integer.parseInt(field(sdp, "AudioBackChannel")));
        }
        if (cmd == 0x0120 || cmd == 0x0104) {
            stream();
        } else if (cmd == 0x0121) {
            streaming = false;
        } else if (cmd == 0x0122) {
            doorOpened = replyCode == 0x0110;
        }
        if (replyCode != 0) {
            send(replyCode, "From=" + to + "\nTo=" + from + "\nRID=" + field(sdp, "RID") + "\n");
        }
    }

    /** The device hangs up the call (Reason e.g. "0"). */
    public void hangUp(String reason) {
        send(0x0105, "From=" + ownAddress + "\nTo=" + appAddress + "\nRID=" + System.currentTimeMillis() + "\nReason=" + reason + "\n");
    }

    private void talk(final int channel) {
        final IotcLoopback.Link l = link;
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    l.send(new IotcLoopback.Packet(IotcLoopback.LOGIN, channel, 0, account.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    return;
                }
                IotcLoopback.Packet ack = l.poll(IotcLoopback.LOGIN_ACK, channel, 15000);
                while (ack != null && ack.type == 0 && !l.closed) {
                    IotcLoopback.Packet audio = l.poll(IotcLoopback.AUDIO, channel, 100);
                    if (audio != null) {
                        micFrames.offer(audio.data);
                    }
                }
            }
        });
    }

    private void stream() {
        streaming = true;
        final IotcLoopback.Link l = link;
        daemon(new Runnable() {
            @Override
            public void run() {
                int no = 0;
                for (byte[] frame : videoFrames) {
                    if (!streaming || l.closed) {
                        return;
                    }
                    byte[] info = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(12, no * 40).array();
                    try {
                        l.send(new IotcLoopback.Packet(IotcLoopback.VIDEO, 0, no++, info, frame));
                        Thread.sleep(40);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
    }

    /** A signalling frame: 17-byte head, the SDP (length-prefixed, encrypted when byte 12 says so), checksum. */
    private synchronized void send(int cmd, String sdp) {
        try {
            byte[] text = sdp.getBytes(StandardCharsets.UTF_8);
            byte[] plain = ByteBuffer.allocate(text.length + 5).put(ByteUtils.intToBytes(text.length + 1)).put(text).array();
            int sid = ++sessionId;
            byte[] body = cipher(Cipher.ENCRYPT_MODE, sid, "AES/ECB/PKCS5Padding").doFinal(plain);
            ByteBuffer frame = ByteBuffer.allocate(17 + body.length + 1);
            frame.put(new byte[]{(byte) 0xD1, (byte) 0xD2, (byte) 0xD5, 3, 0});
            frame.put(ByteBuffer.allocate(2).order(ByteUtils.BYTE_ORDER).putShort((short) cmd).array());
            frame.put(ByteUtils.intToBytes(sid)).put((byte) 0).put(ProtocolConstants.SIGNAL_ENCRYPTED);
            frame.put(ByteUtils.intToBytes(frame.capacity(), ByteOrder.LITTLE_ENDIAN)).put(body);
            byte sum = 0;
            for (int i = 0; i < frame.capacity() - 1; i++) {
                sum += frame.get(i);
            }
            frame.put((byte) -sum);
            link.send(new IotcLoopback.Packet(IotcLoopback.IOCTRL, 0, cmd, null, frame.array()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(byte[] frame) {
        if (frame.length < 18 || frame[12] != ProtocolConstants.SIGNAL_ENCRYPTED) {
            return new String(frame, StandardCharsets.UTF_8);
        }
        try {
            int sid = ByteUtils.bytesToInt(Arrays.copyOfRange(frame, 7, 11));
            byte[] plain = cipher(Cipher.DECRYPT_MODE, sid, "AES/ECB/NoPadding").doFinal(Arrays.copyOfRange(frame, 17, frame.length - 1));
            int length = ByteUtils.bytesToInt(plain);
            return new String(plain, 4, length - 1, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The session key: SignalProtocol's layout over the key material the device shares with the app. */
    private static Cipher cipher(int mode, int sid, String transformation) throws Exception {
        byte[] km = SignalProtocol.getInstance().buildKeyMaterial();
        byte[] s = ByteUtils.intToBytes(sid);
        byte[] key = new byte[16];
        for (int i = 0; i < 4; i++) {
            key[i] = (byte) (km[8 + i] & s[1]);
            key[4 + i] = (byte) (km[i] ^ s[3]);
            key[8 + i] = (byte) (km[12 + i] | s[0]);
            key[12 + i] = (byte) (km[4 + i] + s[2]);
        }
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    private static String field(String sdp, String key) {
        for (String line : sdp.split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "DoorStation");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("iotc.peer." + uid);
        server.close();
        if (link != null) {
            link.close();
        }
    }
}
