/*
 * Wraps the IOTC and AV library calls that run an intercom session as one shared singleton whose
 * public fields hold the session, client, server and channel handles, plus the running and health
 * flags for each worker thread. startConnect runs a ConnectTask thread that reconnects by UID,
 * queues an SDP message on EventQueue and starts IoCtrlReceiver. That receiver loop polls for
 * incoming IO-control data, hands reassembled frames to CallManager, and sends one queued message
 * per pass through sendIoCtrl. openAudio and openVideo start receiver threads that fill
 * AudioFrameQueue and CommandQueue, plus fixed-rate schedulers running PlaybackTask and DrainTask.
 * The close and stop methods interrupt those threads, clear the queues and reset the handles to
 * -1.
 */
package app.intercom.call;

import app.intercom.audio.AudioParams;
import app.intercom.model.FrameData;
import app.intercom.model.IoCtrlMessage;
import app.intercom.session.AudioFrameQueue;
import app.intercom.session.ByteUtils;
import app.intercom.session.CommandQueue;
import app.intercom.session.EventQueue;
import app.intercom.session.NetSpeedMonitor;
import app.intercom.session.SignalProtocol;

import android.content.Context;
import android.text.TextUtils;

import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;
import com.melrarel.LinphoneManager;
import com.melrarel.core.LinphoneCore;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.St_SInfoEx;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IntercomClient {
    private static final String TAG = "ClientManager";
    private static final String ACCOUNT = "admin";
    private static final String PWD = "<AV_PASSWORD>";
    private static final String THREAD_CONNECT = "ConnectThread";
    private static final String THREAD_IO_CTRL = "IoCtrlThread";
    private static final String THREAD_VIDEO = "VideoThread";
    private static final String THREAD_AUDIO = "AudioThread";
    private static final int AUDIO_PRESS_PACKET_COUNT = 5;
    private static final int DEVICE_INFO_SIZE = 32;
    /**
     * Each handle below uses -1 for "not open". disconnect resets all four to -1, and the guards
     * in disconnect and the NAT and mode queries rely on that.
     */
    public int sessionId = -1;
    public int avIndex = -1;
    public int serverIndex = -1;
    public int channel = -1;

    /**
     * 最近的活动时间
     */
    public long lastActiveTime = 0;
    /**
     * Loop-control flags. Clearing ioCtrlRunning, videoRunning or audioRunning ends the matching
     * receiver loop at its next check.
     */
    public boolean ioCtrlRunning = false;
    public boolean videoRunning = false;
    public boolean audioRunning = false;
    public boolean videoFirstRcvd = false;
    /**
     * Health flags that a receiver sets on each good frame and clears on its periodic reset, so
     * they report whether data has arrived since the last reset.
     */
    public boolean videoOk = false;
    public boolean audioOk = false;
    /**
     * Timestamp of the last frame handed to the decoder by onVideoFrame. closeVideo resets it to
     * 0; audioTimestamp is reset to 0 by closeAudio.
     */
    public int videoTimestamp = 0;
    public int audioTimestamp = 0;
    /**
     * Stays false until a decoded frame starts with an SPS unit, so playFirstVideo fires at most
     * once per video open.
     */
    public boolean spsReceived = false;
    public Context appContext;
    /**
     * Created anew by openVideo and openAudio and shut down by closeVideo and closeAudio, each
     * with one thread running the periodic drain or playback task.
     */
    public ScheduledThreadPoolExecutor videoScheduler;
    public ScheduledThreadPoolExecutor audioScheduler;
    public Thread videoThread;
    public Thread audioThread;
    public Thread ioCtrlThread;
    public ConnectTask connectTask;
    public Thread connectThread;

    private IntercomClient() {
    }

    /**
     * The holder class is loaded on first call, so the instance is created lazily and only once.
     */
    public static synchronized IntercomClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts the IOTC layer first and the AV layer only if that succeeds. On a nonzero result it
     * returns early, leaving appContext unset.
     */
    public void init(Context appContext) {
        IntercomLogUtils.i(TAG, "initIOTCAV()");
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        IntercomLogUtils.i(TAG, "initIOTCAV():" + ret);
        if (ret != 0) {
            IntercomLogUtils.i(TAG, "IOTCAPIs_Device exit...!!");
            return;
        }
        AVAPIs.avInitialize(DEVICE_INFO_SIZE);
        this.appContext = appContext;
    }

    /**
     * Tears down in reverse order of init: the AV layer first, then IOTC.
     */
    public void deinit() {
        IntercomLogUtils.i(TAG, "deInitIOTCAV()");
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }

    /**
     * Returns -1 when no session ID can be allocated. Otherwise it returns the index from
     * avClientStart2, which is negative on failure.
     */
    public int connectByUid(String uid) {
        IntercomLogUtils.i(TAG, "connectIOTCAV()");
        IntercomLogUtils.i(TAG, "------ connectIOTCAV start ------");
        sessionId = IOTCAPIs.IOTC_Get_SessionID();
        IntercomLogUtils.i(TAG, "mSid : " + sessionId + ",uid=" + uid);
        if (sessionId < 0) {
            return -1;
        }

        // Reads appContext, so init must have succeeded first.
        IntercomLogUtils.e(TAG, "current speed = " + NetSpeedMonitor.getInstance().getSpeed(appContext.getApplicationInfo().uid));

        // The connect result is only logged. Success is judged later by whether avClientStart2
        // yields a non-negative index.
        int result = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sessionId);
        IntercomLogUtils.i(TAG, "IOTCAPIs.IOTC_Connect_ByUID_Parallel -- result = "
                + result);
        int[] srvNType = new int[1];
        int[] avResendCount = new int[1];
        // Opens the AV client on the new session with a timeout argument of 15. Callers such as
        // ConnectTask check the stored avIndex for >= 0 before using it.
        avIndex = AVAPIs.avClientStart2(sessionId, ACCOUNT, PWD, 15, srvNType, 0, avResendCount);
        IntercomLogUtils.i(TAG, "AVAPIs.avClientStart2 --  mAvIndex = " + avIndex);

        IntercomLogUtils.i(TAG, "------ connectIOTCAV end ------");
        return avIndex;
    }

    /**
     * 断开TUTK连接
     */
    public void disconnect() {
        IntercomLogUtils.i(TAG, "disconnectIOTCAV()");
        // Each handle is released only if it is open: first the client (exiting IO control before
        // stopping), then the server, then the session. The order goes from the innermost object
        // to the session that owns them.
        if (avIndex >= 0) {
            int idle = AVAPIs.avSendIOCtrlExit(avIndex);
            AVAPIs.avClientStop(avIndex);
            IntercomLogUtils.i(TAG, "disconnectIOTCAV(): AVclient:" + idle);
        }
        if (serverIndex >= 0) {
            AVAPIs.avServStop(serverIndex);
            IntercomLogUtils.i(TAG, "disconnectIOTCAV(): AVserver");
        }
        if (sessionId >= 0) {
            IOTCAPIs.IOTC_Session_Close(sessionId);
            IntercomLogUtils.i(TAG, "disconnectIOTCAV(): IOTCsid");
            IntercomLogUtils.i(TAG, "disconnectIOTCAV(): BySID:" + IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId));
        }
        // Resetting the handles after closing makes repeated calls harmless and makes
        // getServerChannel2 fetch a fresh channel next time.
        sessionId = -1;
        avIndex = -1;
        serverIndex = -1;
        channel = -1;
    }

    /**
     * 获取NAT类型
     */
    public String getAppNatType() {
        IntercomLogUtils.i(TAG, "getAppStSinfo()");
        St_SInfoEx stSInfoEx = new St_SInfoEx();
        // The query runs only with a live session. With no session, ret is -1 and the method
        // returns null.
        int ret = sessionId >= 0 ? IOTCAPIs.IOTC_Session_Check_Ex(sessionId, stSInfoEx) : -1;
        if (ret >= 0) {
            // Maps the local NAT codes 1 to 4 to names. Any other code, or a failed check, returns
            // null.
            if (stSInfoEx.LocalNatType == 1) {
                return "FCNAT";
            } else if (stSInfoEx.LocalNatType == 2) {
                return "ARCNAT";
            } else if (stSInfoEx.LocalNatType == 3) {
                return "PRCNAT ";
            } else if (stSInfoEx.LocalNatType == 4) {
                return "SNAT";
            }
        }
        return null;
    }

    /**
     * Same lookup as getAppNatType, but it reads the remote side's NAT type from the same session
     * check.
     */
    public String getDeviceNatType() {
        IntercomLogUtils.i(TAG, "getDeviceStSinfo()");
        St_SInfoEx stSInfoEx = new St_SInfoEx();
        int ret = sessionId >= 0 ? IOTCAPIs.IOTC_Session_Check_Ex(sessionId, stSInfoEx) : -1;
        if (ret >= 0) {
            if (stSInfoEx.RemoteNatType == 1) {
                return "FCNAT";
            } else if (stSInfoEx.RemoteNatType == 2) {
                return "ARCNAT";
            } else if (stSInfoEx.RemoteNatType == 3) {
                return "PRCNAT ";
            } else if (stSInfoEx.RemoteNatType == 4) {
                return "SNAT";
            }
        }
        return null;
    }

    public void takeSnapshot(String filePath) {
        IntercomLogUtils.i(TAG, "snapShot() fileName:" + filePath);
        LinphoneManager.getLc().intercomSnapShot(filePath);
    }

    /**
     * 取得服务端通道
     */
    public int getServerChannel2() {
        // Caches the channel. A free channel is requested only while the field is -1, so repeated
        // calls return the same one until disconnect resets it.
        IntercomLogUtils.i(TAG, "getServerChannel()");
        if (channel == -1) {
            channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(sessionId);
        }
        return channel;
    }

    /**
     * 取得连接模式
     */
    public String getConnectionMode() {
        IntercomLogUtils.i(TAG, "getStInfo()");
        St_SInfo stSInfo = new St_SInfo();
        // Mode 0, 1 and 2 map to P2P, RLY and LAN, and anything else gives null. openAudio and
        // openVideo compare this result with "LAN" to pick their start delays.
        int ret = sessionId >= 0 ? IOTCAPIs.IOTC_Session_Check(sessionId, stSInfo) : -1;
        if (ret >= 0) {
            if (stSInfo.Mode == 0) {
                return "P2P";
            } else if (stSInfo.Mode == 1) {
                return "RLY";
            } else if (stSInfo.Mode == 2) {
                return "LAN";
            }
        }
        return null;
    }

    public boolean isAudioOK() {
        IntercomLogUtils.i(TAG, "isAudioOK " + audioOk);
        return audioOk;
    }

    public boolean isVideoOK() {
        IntercomLogUtils.i(TAG, "isVideoOK " + videoOk);
        return videoOk;
    }

    /**
     * 发送SDP
     */
    public int sendSdpInfo2(short cmdType, String sdp) {
        // Does not send anything itself. It queues the message on EventQueue, and the
        // IoCtrlReceiver loop later sends it through sendIoCtrl, so the returned 0 only means it
        // was queued.
        IntercomLogUtils.i(TAG, "sendSdpInfo()");
        IoCtrlMessage message = new IoCtrlMessage();
        message.cmd = cmdType;
        message.body = sdp;
        EventQueue.getInstance().enqueue(message);
        return 0;
    }

    /**
     * Only one connect thread may exist. A running one is interrupted and the connection torn down
     * through stopConnect before the new task starts.
     */
    public synchronized void startConnect(short cmdType, String sdp) {
        IntercomLogUtils.i(TAG, "startConnect()");
        if (connectThread != null) {
            stopConnect();
            IntercomLogUtils.i(TAG, "ConnectAbnormal");
        }
        connectTask = new ConnectTask(cmdType, sdp);
        connectThread = new Thread(connectTask, "Connect Thread");
        connectThread.setPriority(Thread.MAX_PRIORITY);
        connectThread.start();
    }

    /**
     * Repeats the last startConnect with the same command type and SDP. It does nothing if
     * startConnect has never been called.
     */
    public synchronized void reconnect() {
        IntercomLogUtils.i(TAG, "startConnect()");
        if (connectTask != null) {
            startConnect(connectTask.cmdType, connectTask.sdp);
        }
    }

    /**
     * 发送SDP
     */
    public final int sendIoCtrl() {
        // Takes at most one queued message per call. An empty queue or an empty body returns -1
        // without touching the network.
        IoCtrlMessage msg = EventQueue.getInstance().queue.poll();
        if (msg != null && !TextUtils.isEmpty(msg.body)) {
            IntercomLogUtils.i(TAG, "ioCtrlSendBuf: cmd=" + msg.cmd);
            IntercomLogUtils.i(TAG, "\n" + msg.body);
            // The body is framed as a 4-byte length followed by the text bytes and a trailing
            // zero, and the length counts that zero. For the body "abc", bodyLength is 4 and the
            // buffer holds 8 bytes.
            int bodyLength = msg.body.getBytes().length + 1;
            ByteBuffer buffBody = ByteBuffer.allocate(bodyLength + 4);
            buffBody.put(ByteUtils.intToBytes(bodyLength));
            buffBody.put(msg.body.getBytes());
            buffBody.put(new byte[]{0});
            // Only commands 272, 273 and 274 have their body encrypted and their header flag set
            // to 1. All other commands go out in plain form with flag 0.
            boolean encrypt = msg.cmd == 272
                    || msg.cmd == 273
                    || msg.cmd == 274;
            byte[] encryptedBody = SignalProtocol.getInstance()
                    .encryptBody(buffBody.array(), encrypt);
            // 组装信令头
            SignalProtocol protocol = SignalProtocol.getInstance();
            if (encrypt) {
                protocol.encryptFlag = 1;
            } else {
                protocol.encryptFlag = 0;
            }
            // The command is written in ByteUtils.BYTE_ORDER, while the total length below is
            // forced to little-endian.
            ByteBuffer cmdBuffer = ByteBuffer.allocate(2);
            cmdBuffer.order(ByteUtils.BYTE_ORDER);
            cmdBuffer.putShort(msg.cmd);
            byte[] cmdBytes = cmdBuffer.array();
            // The header buffer is fixed at 17 bytes, so the tag, version, command, session ID,
            // flag, reserved and length fields put into it must total exactly 17 bytes, or put
            // throws BufferOverflowException.
            ByteBuffer headerBuffer = ByteBuffer.allocate(17);
            // The total length counts the header, the singleton's body array and the tail. It uses
            // protocol.body rather than encryptedBody, so it depends on what encryptBody leaves in
            // that field.
            protocol.totalLength = protocol.tailLength + 17 + protocol.body.length;
            IntercomLogUtils.i("SignalProtocol", "length:" + protocol.totalLength);
            headerBuffer.put(SignalProtocol.HEADER_TAG);
            headerBuffer.put(protocol.version);
            headerBuffer.put(cmdBytes);
            IntercomLogUtils.i("SignalProtocol", "HEADiSessionId:" + protocol.sessionId);
            headerBuffer.put(ByteUtils.intToBytes(protocol.sessionId));
            headerBuffer.put(protocol.encryptFlag);
            headerBuffer.put(protocol.reserved);
            headerBuffer.put(ByteUtils.intToBytes(protocol.totalLength, ByteOrder.LITTLE_ENDIAN));
            protocol.header = headerBuffer.array();
            byte[] header = protocol.header;
            // 校验位：信令头与数据体所有字节之和取负
            SignalProtocol tailProtocol = SignalProtocol.getInstance();
            ByteBuffer tailBuffer = ByteBuffer.allocate(tailProtocol.tailLength);
            byte[][] parts = {tailProtocol.header, tailProtocol.body};
            // The byte sum wraps modulo 256. For example, if the header and body bytes add up to
            // 0x05, the checksum is 0xFB, and all bytes plus the checksum sum to 0.
            byte sum = 0;
            for (byte[] part : parts) {
                for (byte value : part) {
                    sum += value;
                }
            }
            tailProtocol.checksum = (byte) (0 - sum);
            tailBuffer.put(tailProtocol.checksum);
            tailProtocol.tail = tailBuffer.array();
            byte[] tail = tailProtocol.tail;
            // 添加到数据包
            ByteBuffer packet = ByteBuffer.allocate(encryptedBody.length + header.length + tail.length);
            packet.put(header);
            packet.put(encryptedBody);
            packet.put(tail);
            IntercomLogUtils.i(TAG, "requestData(" + packet.array().length + ") "
                    + ByteUtils.bytesToHex(packet.array(), ' '));
            // The packet goes out on the client index from connectByUid, tagged with the same
            // command number as in the header.
            int ret = AVAPIs.avSendIOCtrl(avIndex, msg.cmd, packet.array(), packet.array().length);
            IntercomLogUtils.i(TAG, "sendIoCtrlRet =" + ret);
            return ret;
        }
        return -1;
    }

    /**
     * Interrupting does not end a connect call that is already blocked. That is why disconnect
     * follows, to close whatever handles exist.
     */
    public synchronized void stopConnect() {
        IntercomLogUtils.i(TAG, "stopConnect()");
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        disconnect();
    }

    /**
     * Like startConnect, it replaces any existing receiver thread so that only one loop ever polls
     * avIndex.
     */
    public synchronized void startIoCtrl() {
        IntercomLogUtils.i(TAG, "startIoCtrl()");
        if (ioCtrlThread != null) {
            stopIoCtrl();
            IntercomLogUtils.i(TAG, "IoCtrlAbnormal");
        }
        ioCtrlThread = new Thread(new IoCtrlReceiver(), "IoCtrl Thread");
        ioCtrlThread.setPriority(Thread.MAX_PRIORITY);
        ioCtrlThread.start();
    }

    /**
     * 开启音频服务
     */
    public synchronized void openAudio() {
        IntercomLogUtils.i(TAG, "openAudioLabialSound()");
        int playbackDiffTime = 1000;
        IntercomLogUtils.i(TAG, "startAudioServer()");
        int[] srvNType = new int[1];
        // Starts the AV server used for sending audio on the current channel field, which is still
        // -1 unless getServerChannel2 assigned it. sendAudioData later sends on the resulting
        // serverIndex.
        serverIndex = AVAPIs.avServStart3(sessionId, ACCOUNT, PWD, 10, 0,
                channel, srvNType);
        IntercomLogUtils.i(TAG, "startServer() mServerIndex : " + serverIndex + ",Channel="
                + channel);

        // The decoder is started here only when no video receiver exists, because openVideo starts
        // it itself.
        if (videoThread == null) {
            LinphoneManager.getLc().intercomVideoStart("8888-8888", "8888-8888");
        }
        // A live audio thread is torn down first, so its loop and its scheduler are not left
        // running beside the new ones.
        if (audioThread != null && !audioThread.isInterrupted()) {
            closeAudio();
            IntercomLogUtils.e(TAG, "AUDIO_ABNORMAL");
        }

        // Playback starts 1000 ms after opening on LAN and 2000 ms otherwise, which lets
        // AudioFrameQueue fill before the first PlaybackTask run. After that it runs every 20 ms.
        if (TextUtils.equals(getConnectionMode(), "LAN")) {// lan connect mode
            playbackDiffTime = 1000;
        } else {
            playbackDiffTime = 2000;
        }
        LinphoneCore lc = LinphoneManager.getLc();
        AudioParams audioParams = AudioParams.InstanceHolder.instance;
        lc.intercomAudioStart("AMR", audioParams.sampleRate, audioParams.channels);
        /** 音频接收线程 */
        audioThread = new Thread(new AudioReceiver(avIndex), "AudioRcv Thread");
        audioThread.setPriority(9);
        audioThread.start();
        /** 音频播放线程 */
        if (audioScheduler != null && !audioScheduler.isShutdown()) {
            audioScheduler.shutdownNow();
            audioScheduler = null;
        }
        audioScheduler = new ScheduledThreadPoolExecutor(1);
        audioScheduler.scheduleAtFixedRate(new PlaybackTask(this), playbackDiffTime, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * 开启视频服务
     */
    public synchronized void openVideo() {
        IntercomLogUtils.i(TAG, "openVideoLabialSound");
        int playbackDiffTime = 500;

        // Tears down a running video pipeline before starting a new one, so each open has a single
        // receiver and a single drain task.
        if (videoThread != null && !videoThread.isInterrupted()) {
            closeVideo();
            IntercomLogUtils.e(TAG, "VIDEO_ABNORMAL");
        }
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().intercomVideoStart("8888-8888", "8888-8888");
        }
        /** 视频接收线程 */
        videoThread = new Thread(new VideoReceiver(avIndex), "Video Thread");
        videoThread.setPriority(9);
        videoThread.start();
        // Decoding begins 500 ms after opening on LAN and 1000 ms otherwise, then DrainTask runs
        // every 10 ms.
        if (TextUtils.equals(getConnectionMode(), "LAN")) {// lan connect mode
            playbackDiffTime = 500;
        } else {
            playbackDiffTime = 1000;
        }
        /** 视频解码线程 */
        if (videoScheduler != null && !videoScheduler.isShutdown()) {
            videoScheduler.shutdownNow();
            videoScheduler = null;
        }
        videoScheduler = new ScheduledThreadPoolExecutor(1);
        videoScheduler.scheduleAtFixedRate(new DrainTask(this), playbackDiffTime, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Also clears EventQueue, so any outgoing messages not yet sent are dropped rather than sent
     * on a later session.
     */
    public final synchronized void stopIoCtrl() {
        IntercomLogUtils.i(TAG, "stopIoCtrl()");
        ioCtrlRunning = false;
        if (ioCtrlThread != null) {
            ioCtrlThread.interrupt();
            ioCtrlThread = null;
        }
        EventQueue.getInstance().queue.clear();
    }

    /**
     * 关闭音视频
     *
     * @throws IOException
     */
    public void closeMedia() throws IOException {
        // Video is closed before audio. Neither close method throws, despite the declared
        // IOException.
        IntercomLogUtils.i(TAG, "closeMedia()");
        closeVideo();
        closeAudio();
    }

    /**
     * 关闭视频，包括视频请求、视频接收、视频解码
     */
    public final synchronized void closeVideo() {
        IntercomLogUtils.i(TAG, "closeVideo()");
        // Stopping video also stops CallManager's heartbeat and rate timers.
        CallManager.getInstance().stopHeartBeatTimer2();
        CallManager.getInstance().stopRateTimer2();
        videoRunning = false;
        if (videoThread != null) {
            videoThread.interrupt();
            videoThread = null;
        }
        if (videoScheduler != null && !videoScheduler.isShutdown()) {
            videoScheduler.shutdownNow();
            videoScheduler = null;
        }
        if (LinphoneManager.getLc() != null) {
            LinphoneManager.getLc().intercomVideoStop();
        }
        videoTimestamp = 0;
        // Clears frames left in CommandQueue so a new session does not decode them, and resets
        // spsReceived so the next SPS triggers playFirstVideo again.
        CommandQueue.getInstance().queue.clear();
        spsReceived = false;
    }

    /**
     * 关闭音频，包括音频请求、音频接收、音频播放
     */
    public final synchronized void closeAudio() {
        IntercomLogUtils.i(TAG, "closeAudio()");
        audioRunning = false;
        if (audioThread != null) {
            audioThread.interrupt();
            audioThread = null;
        }
        /** 中断音频线程*/
        if (audioScheduler != null && !audioScheduler.isShutdown()) {
            audioScheduler.shutdownNow();
            audioScheduler = null;
        }
        // Drops any queued audio so the next openAudio starts playback from fresh data.
        AudioFrameQueue.getInstance().queue.clear();
        audioTimestamp = 0;
    }

    /**
     * 发送音频数据包
     *
     * @param buf  音频数据
     * @param size 数据长度
     */
    public final void sendAudioData(byte[] buf, int size) {
        // 16字节帧头：前两字节为0x90 0x00，第三字节为2，其余为0
        byte version = (new byte[]{(byte) 2})[0];
        // Only the first three header bytes are set. The remaining thirteen stay zero from array
        // allocation.
        byte[] headerByte = new byte[16];
        byte[] leadBytes = {(byte) 144, (byte) 0};
        byte[] versionBytes = {version};
        System.arraycopy(leadBytes, 0, headerByte, 0, 2);
        System.arraycopy(versionBytes, 0, headerByte, 2, 1);
        // Sends on serverIndex, the server started by openAudio, not on the client index used for
        // receiving.
        int result = AVAPIs.avSendAudioData(serverIndex, buf, size, headerByte, headerByte.length);
        IntercomLogUtils.i(TAG, "avSendAudioData: " + result);
    }

    /**
     * 返回头部中的真实帧数（音视频通用）
     */
    public final int readHeaderValue(String type, byte[] byteData) {
        //版本和帧长度
        byte[] versionAndLenBytes = new byte[2];
        // Only the last four bytes, read as a little-endian int from offset 12, make up the
        // result. Bytes 0 to 11 are split into fields that the method does not return, and
        // byteData must hold at least 16 bytes.
        System.arraycopy(byteData, 0, versionAndLenBytes, 0, 2);
        //版本
        byte versionBits = versionAndLenBytes[1];
        //帧长度
        byte framelenBits = versionAndLenBytes[0];
        //是否作为文本输出标识位, 长度为1
        byte[] abandonBytes = new byte[1];
        System.arraycopy(byteData, 2, abandonBytes, 0, 1);
        String abandonValue = new String(abandonBytes);
        //保留位
        byte[] reservedBytes = new byte[1];
        System.arraycopy(byteData, 3, reservedBytes, 0, 1);
        String reservedValue = new String(reservedBytes);
        //子类型
        byte[] subTypeBytes = new byte[1];
        System.arraycopy(byteData, 4, subTypeBytes, 0, 1);
        String subTypeValue = new String(subTypeBytes);
        //保留位
        byte[] reserved2Bytes = new byte[3];
        System.arraycopy(byteData, 5, reserved2Bytes, 0, 3);
        String reserved2Value = new String(reserved2Bytes);
        //时间差
        byte[] timestampBytes = new byte[4];
        System.arraycopy(byteData, 8, timestampBytes, 0, 4);
        int rel_time = readLittleEndianInt(timestampBytes, 0);
        //真实帧数
        byte[] totalFramesBytes = new byte[4];
        System.arraycopy(byteData, 12, totalFramesBytes, 0, 4);
        int frameCount = readLittleEndianInt(totalFramesBytes, 0);
        return frameCount;
    }

    /**
     * little_endian模式读取int数值
     */
    public int readLittleEndianInt(byte[] src, int begin) {
        // Assembles the int from four bytes with the lowest address as the least significant byte.
        // For example, {0x01, 0x02, 0x00, 0x00} gives 0x0201, which is 513. Masking with 0xFF
        // keeps negative bytes from sign-extending.
        return (src[(begin + 3)] & 0xFF) << 24 |
                (src[(begin + 2)] & 0xFF) << 16 |
                (src[(begin + 1)] & 0xFF) << 8 |
                src[begin] & 0xFF;
    }

    /**
     * 视频解码
     *
     * @param vFrameData
     */
    public final void onVideoFrame(FrameData vFrameData) {
        // Frames are decoded only while the video receiver is running. Empty or null frames are
        // skipped, and the timestamp is updated only for frames actually passed to the decoder.
        if (vFrameData.data != null && vFrameData.data.length > 0 && videoRunning) {
            LinphoneManager.getLc().intercomVideoDecode(vFrameData.data);
            videoTimestamp = vFrameData.timestamp;
            if (!spsReceived) {
                // NAL类型7为SPS
                spsReceived = (vFrameData.data != null
                        && vFrameData.data.length > 4 && (vFrameData.data[4] & 0x1f) == 7);
                if (spsReceived) {
                    // Each registered listener is told once per video open, when the first
                    // SPS-bearing frame has been decoded.
                    for (IntercomListener listener : CallManager.getInstance().listeners) {
                        listener.playFirstVideo();
                    }
                }
            }
        }
    }

    public void closeAll2() {
        IntercomLogUtils.i(TAG, "closeAll()");
        // Shuts down in order: the connection (which also disconnects), then IO control, then the
        // media threads.
        stopConnect();
        stopIoCtrl();
        try {
            closeMedia();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static class InstanceHolder {
        static final IntercomClient instance = new IntercomClient();
    }

    private class ConnectTask implements Runnable {
        public short cmdType;
        public String sdp;

        public ConnectTask(short cmdType, String sdp) {
            IntercomLogUtils.i(THREAD_CONNECT, "ConnectThread(): cmd type = " + cmdType + ",sdp = " + sdp);
            this.cmdType = cmdType;
            this.sdp = sdp;
        }

        @Override
        public void run() {
            // Only command types 256, 262 and 257 start a connection. Any other type leaves the
            // thread to end without doing anything.
            if (cmdType == 256
                    || cmdType == 262
                    || cmdType == 257) {
                //发起会话前先断开TUTK
                disconnect();
                // A 15000 ms timer brackets the blocking connect call and is stopped once
                // connectByUid returns, whether or not it succeeded.
                CallManager.getInstance().startConnectTimer(15 * 1000);
                //连接TUTK设备
                connectByUid(CallManager.getInstance().deviceUid);
                //连接成功，停止计时操作
                CallManager.getInstance().stopConnectTimer();
                //向目标端发起连接请求
                if (avIndex >= 0) {
                    // The SDP is queued only after the AV client is open. The IO-control thread
                    // started next is what actually sends it.
                    IntercomClient.getInstance().sendSdpInfo2(cmdType, sdp);
                    IntercomLogUtils.i(THREAD_CONNECT, "sendIoCtrlType=" + cmdType + ",ret=" + 0);
                    startIoCtrl();
                }
            }
        }
    }

    private class IoCtrlReceiver implements Runnable {

        @Override
        public void run() {
            // The buffer is 1024 bytes, so one receive returns at most that much. SignalProtocol
            // gathers partial data across calls until pullSdpInfo can return a whole frame.
            int[] ioCtrlType = new int[1];
            byte[] ioCtrlBuf = new byte[1024];
            ioCtrlRunning = true;
            while (ioCtrlRunning && !Thread.currentThread().isInterrupted()) {
                // Waits up to 20 per receive, so the loop also reaches sendIoCtrl regularly when
                // nothing arrives.
                int ret = AVAPIs.avRecvIOCtrl(avIndex, ioCtrlType, ioCtrlBuf,
                        ioCtrlBuf.length, 20);
                IntercomLogUtils.e(THREAD_IO_CTRL, "rcvIoCtrl ret:" + ret);
                if (ret >= 0) {
                    SignalProtocol.getInstance().pushSignal(ioCtrlBuf, ret);
                    byte[] frame = SignalProtocol.getInstance().pullSdpInfo();
                    if (frame != null) {
                        CallManager.getInstance().handleReceivedSdp(ioCtrlType[0], frame, frame.length);
                    }
                } else if (CallManager.getInstance().sendState == 1
                        && ret == -20015) {
                    String toAddress = CallManager.getInstance().toAddress;
                    String fromAddress = CallManager.getInstance().fromAddress;
                    String sdpInfo = CallManager.getInstance().wrapNormalSdp2(toAddress, fromAddress, null);
                    if (!TextUtils.isEmpty(sdpInfo)) {
                        CallManager.getInstance().handleReceivedSdp(273, sdpInfo.getBytes(),
                                sdpInfo.getBytes().length);
                    }
                }
                // Every pass sends at most one queued outgoing message, and a failed send is
                // caught so the receive loop continues.
                try {
                    sendIoCtrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class AudioReceiver implements Runnable {
        public int loopCounter = 0;
        // 索引
        public int aIndex;

        public AudioReceiver(int avIndex) {
            aIndex = avIndex;
        }

        /**
         * Each pass sends captured audio to the device, then tries to receive one audio frame from
         * it.
         */
        @Override
        public void run() {
            // Captured audio is read into a 32-byte buffer, and intercomGetAudioData returns how
            // many bytes to send, with 0 meaning nothing to send.
            byte[] audioBuffer = new byte[32];
            byte[] frameInfo = new byte[16];
            byte[] frameData = new byte[1024];
            loopCounter = 0;
            audioRunning = true;
            while (audioRunning) {
                int size = 0;
                // Capture is skipped while loopCounter is below 5. After the first pass the reset
                // below sets it to 5, so capture begins on the second pass.
                if (loopCounter >= AUDIO_PRESS_PACKET_COUNT) {
                    size = LinphoneManager.getLc().intercomGetAudioData(audioBuffer);
                }
                if (size != 0) {
                    sendAudioData(audioBuffer, size);
                }
                // 单位毫秒
                int SEND_WAIT_TIME = 10;
                try {
                    Thread.sleep(SEND_WAIT_TIME);
                } catch (InterruptedException e) {
                    IntercomLogUtils.i(THREAD_AUDIO, (e.getMessage() != null) ? e.getMessage() : "no detail exception message");
                    break;
                }
                // 每300次循环重置音频状态
                if (loopCounter++ % 300 == 0) {
                    loopCounter = AUDIO_PRESS_PACKET_COUNT;
                    audioOk = false;
                }

                int[] pFrmNo = new int[1];
                int ret = AVAPIs.avRecvAudioData(aIndex, frameData,
                        frameData.length, frameInfo, frameInfo.length,
                        pFrmNo);

                // A return of -20015, -20016 or -20010 ends the thread. -20014 retries at once,
                // and -20012 waits 5 ms before the next pass.
                if (ret == -20015
                        || ret == -20016
                        || ret == -20010) {
                    break;
                } else if (ret == -20014) {
                    continue;
                } else if (ret == -20012) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        IntercomLogUtils.i(THREAD_AUDIO, (e.getMessage() != null) ? e.getMessage() : "Audio data no ready sleep InterruptedException");
                        break;
                    }
                } else {
                    // Any other result counts as a frame and marks audio healthy. Only a positive
                    // size is copied into a new array and queued, so the buffer can be reused.
                    CallManager.getInstance().audioFrameSize++;
                    audioOk = true;
                    if (ret > 0) {
                        FrameData aFrameData = new FrameData();
                        // 把音频数据放入到音频队列中
                        aFrameData.data = Arrays.copyOfRange(frameData, 0, ret);
                        int frameNo = pFrmNo[0];
                        // The value stored as the timestamp is the int that readHeaderValue reads
                        // from bytes 12 to 15 of the frame info.
                        aFrameData.timestamp = readHeaderValue("audio", frameInfo);
                        // 把结构体放入队列
                        AudioFrameQueue.getInstance().enqueue(aFrameData);
                    }
                }
            }
        }
    }

    private class VideoReceiver implements Runnable {
        public int loopCounter = 0;
        // 索引
        public int vIndex;

        public VideoReceiver(int avIndex) {
            vIndex = avIndex;
        }

        @Override
        public void run() {
            byte[] frameInfo = new byte[16];
            // Frames larger than this 100 KB buffer cannot be queued, because the copy below is
            // limited to the buffer length.
            byte[] videoBuff = new byte[100 * 1024];
            final int[] frmSize = new int[1];
            final int[] outBufSize = new int[1];
            final int[] outFrmInfoSize = new int[1];
            final int[] frmNo = new int[1];
            videoFirstRcvd = false;
            videoRunning = true;
            while (videoRunning && !Thread.currentThread().isInterrupted()) {
                int ret = AVAPIs.avRecvFrameData2(vIndex, videoBuff,
                        videoBuff.length, outBufSize, frmSize,
                        frameInfo, frameInfo.length,
                        outFrmInfoSize, frmNo);

                if (ret < 0 && (loopCounter % 10) == 0) {
                }

                // 每500次循环重置视频状态
                if ((loopCounter++ % 500) == 0) {
                    loopCounter = 1;
                    videoOk = false;
                }

                // -20012 waits 10 ms before the next pass, -20014 and -20013 retry at once, and
                // -20015, -20016 or -20010 end the thread.
                if (ret == -20012) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        IntercomLogUtils.i(THREAD_VIDEO, (e.getMessage() != null) ? e.getMessage() : "no detail exception message");
                        break;
                    }
                    continue;
                } else if (ret == -20014
                        || ret == -20013) {
                    continue;
                } else if (ret == -20015
                        || ret == -20016
                        || ret == -20010) {
                    break;
                } else {
                    // 视频首帧通知，目前在收到头帧后通知
                    if (!videoFirstRcvd) {
                        videoFirstRcvd = true;
                        for (IntercomListener lis : CallManager.getInstance().listeners) {
                            lis.rcvFirstVideo();
                        }
                    }
                    videoOk = true;
                    CallManager.getInstance().videoFrameSize++;
                    int frameLength = frmSize[0];
                    // Only frames whose reported size fits the buffer are copied and queued on
                    // CommandQueue, so a bad size cannot read past videoBuff.
                    if (ret > 0 && frameLength >= 0 && frameLength <= videoBuff.length) {
                        FrameData vFrameData = new FrameData();
                        // 把视频数据放入到视频队列中
                        vFrameData.data = Arrays.copyOfRange(videoBuff, 0, frameLength);
                        int frameNo = frmNo[0];
                        vFrameData.timestamp = readHeaderValue("video", frameInfo);
                        // 把结构体放入队列
                        CommandQueue.getInstance().enqueue(vFrameData);
                    }
                }
            }
        }
    }

}
