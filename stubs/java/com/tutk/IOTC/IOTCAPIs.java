// Stand-in for TUTK IOTCAPIs (com.tutk.IOTC, the native P2P session layer): not served here;
// called members only. A session is a loopback TCP link (IotcLoopback) to the device whose UID is
// dialled; the address of UID u is the system property "iotc.peer.u" = "host:port", set by the
// device's stand-in when it starts. Return codes: >= 0 success, negative failure.
package com.tutk.IOTC;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IOTCAPIs {
    private static final int MAX_SESSIONS = 16;
    static final Map<Integer, IotcLoopback.Link> links = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> nextChannel = new ConcurrentHashMap<>();
    private static final boolean[] used = new boolean[MAX_SESSIONS];
    private static boolean initialized;

    /**
     * udpPort is ignored and no socket is bound here, unlike the SDK, which binds its UDP port at
     * initialisation.
     */
    public static synchronized int IOTC_Initialize2(int udpPort) {
        initialized = true;
        return 0;
    }

    public static synchronized void IOTC_DeInitialize() {
        for (int sid = 0; sid < MAX_SESSIONS; sid++) {
            IOTC_Session_Close(sid);
        }
        initialized = false;
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return -1;
        }
        for (int sid = 0; sid < MAX_SESSIONS; sid++) {
            if (!used[sid]) {
                used[sid] = true;
                return sid;
            }
        }
        return -1;
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        String address = uid == null ? null : System.getProperty("iotc.peer." + uid);
        if (address == null || sid < 0 || sid >= MAX_SESSIONS || !used[sid]) {
            return -1;
        }
        try {
            int colon = address.lastIndexOf(':');
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
            IotcLoopback.Link link = new IotcLoopback.Link(socket);
            link.send(new IotcLoopback.Packet(IotcLoopback.HELLO, 0, 0, null, uid.getBytes(StandardCharsets.UTF_8)));
            links.put(sid, link);
            nextChannel.put(sid, 1);
            return sid;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        IotcLoopback.Link link = links.remove(sid);
        if (link != null) {
            link.close();
        }
        if (sid >= 0 && sid < MAX_SESSIONS) {
            used[sid] = false;
        }
    }

    /**
     * This does nothing and returns 0, so a pending IOTC_Connect_ByUID_Parallel is not aborted as
     * it is in the SDK.
     */
    public static int IOTC_Connect_Stop_BySID(int sid) {
        return 0;
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        IotcLoopback.Link link = links.get(sid);
        if (link == null || link.closed) {
            return -1;
        }
        // Mode is always reported as 2 and no other field is filled, unlike the SDK, which reports
        // the live session's address and mode.
        info.Mode = 2;
        return 0;
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        IotcLoopback.Link link = links.get(sid);
        // info is never filled here; only the link state decides the result.
        return link == null || link.closed ? -1 : 0;
    }

    public static synchronized int IOTC_Session_Get_Free_Channel(int sid) {
        Integer channel = nextChannel.get(sid);
        if (channel == null) {
            return -1;
        }
        // Channels count up from 1 per session and are never released, while the SDK hands out
        // currently free channel IDs within its limit.
        nextChannel.put(sid, channel + 1);
        return channel;
    }
}
