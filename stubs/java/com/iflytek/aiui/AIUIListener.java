// Stand-in for iFlytek's AIUI SDK (com.iflytek.aiui), not served here: the agent's listener.
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
