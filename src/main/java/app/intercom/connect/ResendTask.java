/*
 * A timer task that sends every packet in resendQueue through sendData once per tick and then
 * empties the queue. Packets that sendData drops are not put back.
 */
package app.intercom.connect;

import app.util.text.StringUtils2;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

import java.util.TimerTask;

public class ResendTask extends TimerTask {
    public final BaseConnect connect;

    public ResendTask(BaseConnect c) {
        super();
        connect = c;
    }

    @Override
    public void run() {
        byte[] out = null;
        for (byte[] data : connect.resendQueue) {
            out = data;
            IntercomLogUtils.i(connect.tag, StringUtils2.newBuilder("resend data:").append(new String(out)).toString());
            connect.sendData(out);
        }
        connect.resendQueue.clear();
    }
}
