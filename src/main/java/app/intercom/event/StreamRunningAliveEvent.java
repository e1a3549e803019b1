/*
 * Answers a keep-alive request. It restarts the io-control timer with 10000 and replies with the
 * standard body as command 0x0125. Non-request events are only logged.
 */
package app.intercom.event;

import app.intercom.handler.EventHandler;
import app.intercom.call.CallManager;
import app.intercom.call.IntercomClient;

import com.telvozo.cloud.intercom.entity.EventInfo;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

/**
 * Description :告知对端alive 发一个心跳，允许你十秒内不超时
 */
public class StreamRunningAliveEvent implements EventHandler {
    @Override
    public void eventHandle(EventInfo eventInfo) {
        IntercomLogUtils.i("StreamRunningAliveEvent", "eventHandle(): event info -> " + eventInfo);
        if (eventInfo.isRequest) {
            // The timer is re-armed before replying, so each alive request pushes the timeout
            // back.
            CallManager.getInstance().startIoCtrlTimer(10000);
            String sdpString = CallManager.getInstance().wrapNormalSdp2(eventInfo.from, eventInfo.to, eventInfo.rid);
            IntercomClient.getInstance().sendSdpInfo2((short) 0x0125, sdpString);
            IntercomLogUtils.i("StreamRunningAliveEvent", "eventHandle(): result = " + 0);
        }
    }
}
