// Stand-in for the transport of the TUTK IOTC/AV P2P SDK (com.tutk.IOTC, native): not served here.
// Not an SDK class: the framing IOTCAPIs/AVAPIs and a door-station peer speak over one loopback
// TCP socket per session. Packet = kind, channel, type (IOCtrl type or frame number), info (frame
// info, or the login account), data (payload, or the login password); ints big-endian.
// A session starts with HELLO (data = the UID dialled). An AV client sends LOGIN on its channel and
// waits for LOGIN_ACK (type 0 = accepted, negative = refused); an AV server waits for the peer's LOGIN.
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class IotcLoopback {
    public static final int HELLO = 0, LOGIN = 1, LOGIN_ACK = 2, IOCTRL = 3, AUDIO = 4, VIDEO = 5;

    private IotcLoopback() {
    }

    public static final class Packet {
        public final int kind, channel, type;
        public final byte[] info, data;

        public Packet(int kind, int channel, int type, byte[] info, byte[] data) {
            this.kind = kind;
            this.channel = channel;
            this.type = type;
            this.info = info == null ? new byte[0] : info;
            this.data = data == null ? new byte[0] : data;
        }
    }

    /** One session's socket; a reader thread sorts incoming packets by kind and channel. */
    public static final class Link {
        private final Socket socket;
        private final DataOutputStream out;
        private final Map<Integer, LinkedBlockingQueue<Packet>> queues = new ConcurrentHashMap<>();
        public volatile boolean closed;

        public Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            int kind = in.readInt(), channel = in.readInt(), type = in.readInt();
                            byte[] info = new byte[in.readInt()];
                            in.readFully(info);
                            byte[] data = new byte[in.readInt()];
                            in.readFully(data);
                            queue(kind, channel).offer(new Packet(kind, channel, type, info, data));
                        }
                    } catch (IOException e) {
                        closed = true;
                    }
                }
            }, "IotcLoopback reader");
            reader.setDaemon(true);
            reader.start();
        }

        private LinkedBlockingQueue<Packet> queue(int kind, int channel) {
            Integer key = kind * 65536 + channel;
            LinkedBlockingQueue<Packet> q = queues.get(key);
            if (q == null) {
                queues.putIfAbsent(key, new LinkedBlockingQueue<Packet>());
                q = queues.get(key);
            }
            return q;
        }

        public void send(Packet p) throws IOException {
            synchronized (out) {
                out.writeInt(p.kind);
                out.writeInt(p.channel);
                out.writeInt(p.type);
                out.writeInt(p.info.length);
                out.write(p.info);
                out.writeInt(p.data.length);
                out.write(p.data);
                out.flush();
            }
        }

        /** The next packet of this kind on this channel, or null after timeoutMs (0: don't wait). */
        public Packet poll(int kind, int channel, long timeoutMs) {
            try {
                return queue(kind, channel).poll(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        public void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
