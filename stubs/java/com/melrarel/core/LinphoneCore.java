// Stand-in for LinphoneCore of the Linphone-based media engine (com.melrarel.core, native H.264
// decoder, AMR codec, renderer): not served here; called members only. No decoding or rendering:
// it keeps the video frames and audio frames handed to it, and gives one silent AMR 12.2 frame
// (32 bytes) per 20 ms as microphone input while audio runs. A snapshot file holds the last video
// frame handed to it, as handed (H.264), not a decoded picture.
package com.melrarel.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class LinphoneCore {
    private static final long MIC_FRAME_MS = 20;
    public final LinkedBlockingQueue<byte[]> decodedVideo = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<byte[]> playedAudio = new LinkedBlockingQueue<>();
    private volatile boolean videoOn;
    private volatile boolean audioOn;
    private long lastMicFrame;
    private volatile byte[] lastFrame;

    public void intercomVideoStart(String from, String to) {
        videoOn = true;
    }

    public void intercomVideoDecode(byte[] frame) {
        if (videoOn) {
            lastFrame = frame;
            decodedVideo.offer(frame);
        }
    }

    public void intercomVideoStop() {
        videoOn = false;
    }

    public void intercomAudioStart(String codec, int sampleRate, int channels) {
        audioOn = true;
    }

    public void intercomSetAudioData(byte[] frame) {
        if (audioOn) {
            playedAudio.offer(frame);
        }
    }

    /** Fills buf with the next microphone frame and returns its size, or 0 when none is due. */
    public synchronized int intercomGetAudioData(byte[] buf) {
        long now = System.currentTimeMillis();
        if (!audioOn || buf.length < 32 || now - lastMicFrame < MIC_FRAME_MS) {
            return 0;
        }
        lastMicFrame = now;
        java.util.Arrays.fill(buf, 0, 32, (byte) 0);
        buf[0] = 0x3C;
        return 32;
    }

    /** Writes the last video frame handed in to path (the stand-in has no decoder); nothing before the first frame. */
    public void intercomSnapShot(String path) {
        byte[] frame = lastFrame;
        if (frame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
