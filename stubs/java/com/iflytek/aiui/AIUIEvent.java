// Stand-in for iFlytek's AIUI SDK (com.iflytek.aiui), not served here: an event the agent answers
// with. A result's info names its kind (params.sub) and content id (cnt_id), whose bytes are in data.
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {
    public final int eventType;
    public final int arg1;
    public final int arg2;
    public final String info;
    public final Bundle data;

    AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data;
    }
}
