// Stand-in for iFlytek's AIUI SDK (com.iflytek.aiui), not served here: the called constants.
package com.iflytek.aiui;

public class AIUIConstant {
    public static final int EVENT_RESULT = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_VAD = 6;
    /** EVENT_VAD's arg1 when speech begins. */
    public static final int VAD_BOS = 0;
    public static final int CMD_WAKEUP = 7;
    public static final int CMD_START_RECORD = 22;
}
