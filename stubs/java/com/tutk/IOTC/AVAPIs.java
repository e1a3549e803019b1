// Stand-in for TUTK AVAPIs (com.tutk.IOTC, the native AV channel layer): not served here; called
// members only. An AV channel is a channel number on an IOTCAPIs loopback session (IotcLoopback):
// IOCtrl, audio and video frames go to and come from the device's peer there. Return codes as the
// app reads them: -20010 invalid channel, -20012 no data yet, -20015 session closed by the remote.
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
    static final int INVALID = -20010, NO_DATA = -20012, CLOSED_BY_REMOTE = -20015;
    private static final Map<Integer, int[]> channels = new ConcurrentHashMap<>();
    /**
     * Indices only count up and are never reused, and avInitialize sets no cap, whereas the SDK
     * hands out indices below the channel count it grants.
     */
    private static final AtomicInteger nextIndex = new AtomicInteger();

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static void avDeInitialize() {
        channels.clear();
    }

    /** Logs on to the device's AV server on channel; the index of the channel or a failure. */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        // servType and resend are never written here, whereas the SDK reports the device's service
        // type and resend state through them.
        IotcLoopback.Link link = IOTCAPIs.links.get(sid);
        if (link == null) {
            return INVALID;
        }
        try {
            link.send(new IotcLoopback.Packet(IotcLoopback.LOGIN, channel, 0, bytes(account), bytes(password)));
        } catch (IOException e) {
            return CLOSED_BY_REMOTE;
        }
        IotcLoopback.Packet ack = link.poll(IotcLoopback.LOGIN_ACK, channel, timeoutSec * 1000L);
        if (ack == null) {
            return link.closed ? CLOSED_BY_REMOTE : -1;
        }
        return ack.type < 0 ? ack.type : open(sid, channel);
    }

    /** Waits for the device to log on to this end's AV server on channel. */
    public static int avServStart3(int sid, String account, String password, int timeoutSec, int servType, int channel, int[] resend) {
        IotcLoopback.Link link = IOTCAPIs.links.get(sid);
        if (link == null) {
            return INVALID;
        }
        IotcLoopback.Packet login = link.poll(IotcLoopback.LOGIN, channel, timeoutSec * 1000L);
        if (login == null) {
            return link.closed ? CLOSED_BY_REMOTE : -1;
        }
        boolean accepted = Arrays.equals(login.info, bytes(account)) && Arrays.equals(login.data, bytes(password));
        try {
            link.send(new IotcLoopback.Packet(IotcLoopback.LOGIN_ACK, channel, accepted ? 0 : -1, null, null));
        } catch (IOException e) {
            return CLOSED_BY_REMOTE;
        }
        return accepted ? open(sid, channel) : -1;
    }

    public static void avClientStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static void avServStop(int avIndex) {
        channels.remove(avIndex);
    }

    /**
     * This only checks the index, so a thread blocked in avRecvIOCtrl is not woken and waits out
     * its timeout; the SDK uses this call to make that receive return.
     */
    public static int avSendIOCtrlExit(int avIndex) {
        return channels.containsKey(avIndex) ? 0 : INVALID;
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] buf, int size) {
        return send(avIndex, IotcLoopback.IOCTRL, type, null, Arrays.copyOf(buf, size));
    }

    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        IotcLoopback.Packet p = receive(avIndex, IotcLoopback.IOCTRL, timeoutMs);
        if (p == null) {
            return status(avIndex);
        }
        type[0] = p.type;
        return copy(p.data, buf, maxSize);
    }

    public static int avSendAudioData(int avIndex, byte[] data, int size, byte[] frameInfo, int infoSize) {
        return send(avIndex, IotcLoopback.AUDIO, 0, Arrays.copyOf(frameInfo, infoSize), Arrays.copyOf(data, size));
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int maxSize, byte[] frameInfo, int infoMax, int[] frameNo) {
        IotcLoopback.Packet p = receive(avIndex, IotcLoopback.AUDIO, 0);
        if (p == null) {
            return status(avIndex);
        }
        copy(p.info, frameInfo, infoMax);
        frameNo[0] = p.type;
        return copy(p.data, buf, maxSize);
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int maxSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int infoMax, int[] outInfoSize, int[] frameNo) {
        IotcLoopback.Packet p = receive(avIndex, IotcLoopback.VIDEO, 0);
        if (p == null) {
            return status(avIndex);
        }
        outInfoSize[0] = copy(p.info, frameInfo, infoMax);
        frameNo[0] = p.type;
        // Both sizes get the bytes copied, so a cut-short frame looks whole here; the SDK gives
        // the received and expected frame sizes separately so that a lost part shows.
        outBufSize[0] = outFrameSize[0] = copy(p.data, buf, maxSize);
        return outFrameSize[0];
    }

    private static int open(int sid, int channel) {
        int index = nextIndex.getAndIncrement();
        channels.put(index, new int[]{sid, channel});
        return index;
    }

    private static IotcLoopback.Link link(int avIndex) {
        int[] ch = channels.get(avIndex);
        return ch == null ? null : IOTCAPIs.links.get(ch[0]);
    }

    private static int send(int avIndex, int kind, int type, byte[] info, byte[] data) {
        IotcLoopback.Link link = link(avIndex);
        if (link == null) {
            return INVALID;
        }
        try {
            link.send(new IotcLoopback.Packet(kind, channels.get(avIndex)[1], type, info, data));
            return 0;
        } catch (IOException e) {
            return CLOSED_BY_REMOTE;
        }
    }

    private static IotcLoopback.Packet receive(int avIndex, int kind, int timeoutMs) {
        IotcLoopback.Link link = link(avIndex);
        int[] ch = channels.get(avIndex);
        return link == null || ch == null ? null : link.poll(kind, ch[1], timeoutMs);
    }

    private static int status(int avIndex) {
        IotcLoopback.Link link = link(avIndex);
        return link == null ? INVALID : link.closed ? CLOSED_BY_REMOTE : NO_DATA;
    }

    private static int copy(byte[] from, byte[] to, int max) {
        int n = Math.min(from.length, Math.min(max, to.length));
        System.arraycopy(from, 0, to, 0, n);
        return n;
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
