/*
 * Sends an audio-setup body as command 0x0107, but only for devices whose deviceType is 774. For
 * that device type the body offers AMR, PCMA and PCMU at 8000. Unlike the other ring handlers, it
 * neither starts nor stops the io-control timer.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

public class RingRecordEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("RingRecordEvent", "eventHandle(): event info -> " + eventInfo);
        // Any other deviceType is ignored without a reply.
        if (eventInfo.deviceType == 774) {
            StringBuffer retString = new StringBuffer();
            // Example body:
            // "From=a\nTo=b\nRID=r\nAudioBackChannel=c\nAudio=AMR/8000\nAudio=PCMA/8000\nAudio=PCMU/8000\n".
            retString.append("From=").append(eventInfo.from).append("\n").append("To=").append(eventInfo.to).append("\n").
                    append("RID=").append(eventInfo.rid);
            retString.append("\n");
            retString.append("AudioBackChannel=").append(eventInfo.channel);
            retString.append("\n");
            retString.append("Audio=AMR/8000");
            retString.append("\n");
            retString.append("Audio=PCMA/8000");
            retString.append("\n");
            retString.append("Audio=PCMU/8000");
            retString.append("\n");
            String sdpString = retString.toString();
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0107, sdpString);
            IntercomLogUtils.i("RingRecordEvent", "eventHandle(): result = " + 0);
        }
    }

}
