/*
 * Plays one decoded audio frame per run. It takes the next frame from the AudioFrameQueue
 * singleton and passes its bytes to LinphoneManager's intercomSetAudioData. It then stores the
 * frame's timestamp in session.audioTimestamp, and DrainTask compares that value with the video
 * timestamp to pace video.
 */
package app.intercom.call;

import app.intercom.model.FrameData;
import app.intercom.session.AudioFrameQueue;

import com.melrarel.LinphoneManager;

/**
 * Description : 播放音频帧任务
 */
public class PlaybackTask implements Runnable {
    /**
     * 引用IntercomClient
     */
    public final IntercomClient session;

    /**
     * 构造函数,初始化
     *
     * @param cli IntercomClient
     */
    public PlaybackTask(IntercomClient cli) {
        this.session = cli;
    }


    @Override
    public void run() {
        try {
            FrameData pcmFrame = AudioFrameQueue.getInstance().queue.poll();
            if (pcmFrame != null) {
                // Frames with null or empty data are dropped, and audioTimestamp keeps its old
                // value.
                if (pcmFrame.data != null && pcmFrame.data.length > 0) {
                    int queueSize = AudioFrameQueue.getInstance().queue.size();
                    LinphoneManager.getLc().intercomSetAudioData(pcmFrame.data);
                    // The timestamp is updated only after the audio data has been handed over.
                    session.audioTimestamp = pcmFrame.timestamp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
