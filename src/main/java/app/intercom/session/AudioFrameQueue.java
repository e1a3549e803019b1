/*
 * Holds one process-wide queue of received audio frames, created lazily through the holder class;
 * consumers read the public queue directly.
 */
package app.intercom.session;

import app.intercom.model.FrameData;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Received audio frames waiting for playback.
 */
public class AudioFrameQueue {
    private static class AudioFrameQueueHolder {
        private static final AudioFrameQueue instance = new AudioFrameQueue();
    }

    public LinkedBlockingQueue<FrameData> queue = new LinkedBlockingQueue<FrameData>();

    public static synchronized AudioFrameQueue getInstance() {
        return AudioFrameQueueHolder.instance;
    }

    public void enqueue(FrameData frame) {
        // Frames with null or empty data are dropped, and offer on this unbounded queue always
        // succeeds.
        if (frame.data == null || frame.data.length == 0) {
            return;
        }
        queue.offer(frame);
    }

    private AudioFrameQueue() {
    }
}
