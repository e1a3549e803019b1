/*
 * Hands queued video frames to the session, one per run in most cases, and paces them against
 * audio playback. The pacing uses session.videoTimestamp, session.audioTimestamp (written by
 * PlaybackTask) and session.lastActiveTime. Frames come from the shared CommandQueue singleton,
 * and each one goes to session.onVideoFrame.
 */
package app.intercom.call;

import app.intercom.model.FrameData;
import app.intercom.session.CommandQueue;

import android.os.SystemClock;

/**
 * Description : 播放视频帧任务
 */
public class DrainTask implements Runnable {
    /**
     * 引用IntercomClient
     */
    public final IntercomClient session;

    /**
     * 构造函数,初始化
     *
     * @param cli IntercomClient
     */
    public DrainTask(IntercomClient cli) {
        session = cli;
    }

    @Override
    public void run() {
        try {
            // The size is read before any poll, and only the video-ahead branch uses it to decide
            // whether to drain the backlog.
            int queueSize = CommandQueue.getInstance().queue.size();
            // While both timestamps are below 220 there is no pacing, and each run releases at
            // most one frame.
            if (session.videoTimestamp < 220 && session.audioTimestamp < 220) {
                FrameData frame = CommandQueue.getInstance().pollCommand();
                if (frame != null) {
                    session.onVideoFrame(frame);
                }
            } else {
                // Syncing starts only once audio has reported a timestamp (non-zero) and the two
                // clocks differ by more than 250. For example, video 1000 and audio 700 give a gap
                // of 300 with video ahead.
                if (Math.abs(session.videoTimestamp - session.audioTimestamp) > 250 && session.audioTimestamp != 0) {
                    if (session.videoTimestamp - session.audioTimestamp > 250) {
                        // With 30 or more frames queued, a frame is released anyway so the backlog
                        // keeps shrinking even while video is ahead.
                        if (queueSize >= 30) {
                            FrameData frame1 = CommandQueue.getInstance().pollCommand();
                            if (frame1 != null) {
                                session.onVideoFrame(frame1);
                            }
                        } else {
                            long currentTime = SystemClock.elapsedRealtime();
                            // Otherwise video is held back to one frame per 116 ms of
                            // elapsedRealtime. Because lastActiveTime lives on the session, this
                            // throttle carries across runs.
                            if (currentTime - session.lastActiveTime >= 116) {
                                session.lastActiveTime = currentTime;
                                FrameData frame2 = CommandQueue.getInstance().pollCommand();
                                if (frame2 != null) {
                                    session.onVideoFrame(frame2);
                                }
                            }
                        }
                    } else {
                        if (session.audioTimestamp - session.videoTimestamp > 250) {
                            // 音频超前时持续出帧追赶
                            while (session.audioTimestamp - session.videoTimestamp > 250) {
                                FrameData frame3 = CommandQueue.getInstance().pollCommand();
                                if (frame3 != null) {
                                    session.onVideoFrame(frame3);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // The gap is within 250, or audio has not started (timestamp 0), so one frame
                    // is released normally.
                    FrameData frame4 = CommandQueue.getInstance().pollCommand();
                    if (frame4 != null) {
                        session.onVideoFrame(frame4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
