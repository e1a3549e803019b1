/*
 * Sends the close-video request for the current call, reusing the event's from, to and rid for the
 * SDP and arming the 10 s reply timer; the send state is left as it is.
 */
package app.intercom.event;

import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;
import app.intercom.handler.EventHandler;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description : 关闭视频 - the close-video request 0x0121.
 */
public class CloseVideoEvent implements EventHandler {

    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("CloseVideoEvent", "eventHandle(): event info -> " + eventInfo);
        String sdpString = CallManager.getInstance().wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
        CallManager.getInstance().startIoCtrlTimer(10000);
        IntercomClient.getInstance().sendSdpInfo2((short) 0x0121, sdpString);
    }
}
