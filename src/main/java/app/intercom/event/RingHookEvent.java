/*
 * Handles a hang-up event and replies with a key=value text body through
 * IntercomClient.sendSdpInfo2. For a request it sends command 0x0102 with the audio codecs and
 * sets CallManager.sendState to 4. For a reply it sends command 0x0110 with video and audio
 * details, stops the io-control timer, sets sendState to 5 and calls deviceHookSuccess on every
 * registered listener.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.listener.IntercomListener;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description :挂断
 */
public class RingHookEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("RingHookEvent", "eventHandle(): event info -> " + eventInfo);
        // The timer is started in both branches, but the reply branch stops it again after
        // sending.
        CallManager.getInstance().startIoCtrlTimer(10000);
        if (eventInfo.isRequest) {
            CallManager.getInstance().sendState = 4;
            IntercomLogUtils.i("RingHookEvent", "initInviteHookSdp()");
            // Every line is "Key=value" followed by "\n". For example:
            // "From=a\nTo=b\nRID=r\nAudio=AMR/8000\nAudio=PCMA/8000\nAudioBackChannel=c\n".
            StringBuffer retString = new StringBuffer();
            retString.append("From=").append(eventInfo.from).append("\n").append("To=").append(eventInfo.to).append("\n").
                    append("RID=").append(eventInfo.rid);
            retString.append("\n");
            retString.append("Audio=AMR/8000");
            retString.append("\n");
            retString.append("Audio=PCMA/8000");
            retString.append("\n");
            retString.append("AudioBackChannel=" + eventInfo.channel);
            retString.append("\n");
            IntercomLogUtils.e("RingHookEvent", retString.toString());
            String sdpstr = retString.toString();
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0102, sdpstr);
            IntercomLogUtils.i("RingHookEvent", "eventHandle(): result = " + 0);
        } else {
            IntercomLogUtils.i("RingHookEvent", "initAppInviteHookAckOkSdp()");

            StringBuffer retString = new StringBuffer();

            // Unlike the request body, the reply adds Reason, VideoOpen, an H264/90000 video line
            // and Resolution=VGA, and lists only AMR audio.
            retString.append("From=").append(eventInfo.from).append("\n").append("To=").append(eventInfo.to).append("\n").
                    append("RID=").append(eventInfo.rid).append("\n").append("Reason=").append(eventInfo.reason).append("\n").
                    append("VideoOpen=").append(eventInfo.videoOpen);
            retString.append("\n");
            retString.append("Video=H264/90000");
            retString.append("\n");
            retString.append("Resolution=VGA");
            retString.append("\n");
            retString.append("AudioBackChannel=" + eventInfo.channel);
            retString.append("\n");
            retString.append("Audio=AMR/8000");
            retString.append("\n");
            IntercomLogUtils.e("RingHookEvent", retString.toString());
            String sdpstr = retString.toString();
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0110, sdpstr);
            IntercomLogUtils.i("RingHookEvent", "manager eventHandle(): result = " + 0);

            // The timer is stopped and the state is set to 5 only after the reply has been sent,
            // so listeners are notified last.
            CallManager.getInstance().stopIoCtrlTimer();
            CallManager.getInstance().sendState = 5;

            for (IntercomListener listener : CallManager.getInstance().listeners) {
                listener.deviceHookSuccess();
            }


        }


    }

}
