/*
 * Restarts IntercomService when it receives message 100, using startForegroundService on Android
 * 8.0 (API 26) and later and startService before that. Every other message code is ignored.
 */
package app.intercom.service;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.telvozo.cloud.intercom.service.IntercomService;
import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

public class IntercomHandler extends Handler {
    public final IntercomService service;

    public IntercomHandler(IntercomService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
            IntercomLogUtils.i("IntercomService", "handleMessage(): illegal stop,restart");
            Intent intent = new Intent(this.service, IntercomService.class);
            // From API 26 a background start must go through startForegroundService, and the
            // started service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.service.startForegroundService(intent);
            } else {
                this.service.startService(intent);
            }
        }

    }
}
