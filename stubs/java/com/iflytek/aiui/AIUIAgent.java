// Stand-in for iFlytek's AIUI SDK (com.iflytek.aiui), not served here; the speech service (the
// device's microphone and the cloud recogniser) is outside. Called members only: the agent wakes
// and records when told, and what it hears and understands comes only through its own channel,
// deliverWords / deliverIntent / deliverError, which a host calls while it records.
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AIUIAgent {
    /** The agent the channel answers through: the last one made. */
    private static AIUIAgent sAgent;
    private final AIUIListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean awake;
    private boolean recording;
    private boolean speaking;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    /** Null when the settings (JSON) name no scene (global.scene) for the cloud to understand in. */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        try {
            if (new JSONObject(params).getJSONObject("global").getString("scene").isEmpty()) return null;
        } catch (JSONException e) {
            return null;
        }
        return sAgent = new AIUIAgent(listener);
    }

    /** CMD_WAKEUP wakes the agent; CMD_START_RECORD, once awake, opens the microphone. */
    public void sendMessage(AIUIMessage message) {
        // Only CMD_WAKEUP and CMD_START_RECORD act here. Every other command is ignored, as are a
        // message's arguments, params and data. Waking sends no wake-up or state event, unlike the
        // AIUI SDK, which acts on its other commands too and reports waking through its listener.
        if (message.msgType == AIUIConstant.CMD_WAKEUP) awake = true;
        if (message.msgType == AIUIConstant.CMD_START_RECORD && awake) {
            recording = true;
            speaking = false;
        }
    }

    /** The channel: words heard, a dictation ("iat") result, after a VAD_BOS on the recording's first. */
    public static void deliverWords(String words) {
        if (sAgent == null || !sAgent.recording) return;
        if (!sAgent.speaking) sAgent.answer(AIUIConstant.EVENT_VAD, AIUIConstant.VAD_BOS, null, null);
        sAgent.speaking = true;
        sAgent.result("iat", "{\"text\":{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(words) + "}]}]}}");
    }

    /** The channel: what the cloud understood of the words, an "nlp" result (rc 4 without an intent); the recording ends. */
    public static void deliverIntent(String words, String intent) {
        if (sAgent == null || !sAgent.recording) return;
        sAgent.recording = false;
        sAgent.result("nlp", "{\"intent\":{\"rc\":" + (intent == null ? 4 : 0) + ",\"text\":" + JSONObject.quote(words)
                + (intent == null ? "" : ",\"semantic\":[{\"intent\":" + JSONObject.quote(intent) + "}]") + "}}");
    }

    /** The channel: an error of the service (its code and description); the recording ends. */
    public static void deliverError(int code, String description) {
        if (sAgent == null || !sAgent.recording) return;
        sAgent.recording = false;
        sAgent.answer(AIUIConstant.EVENT_ERROR, code, description, null);
    }

    private void result(String sub, String content) {
        Bundle data = new Bundle();
        data.putByteArray("0", content.getBytes(StandardCharsets.UTF_8));
        answer(AIUIConstant.EVENT_RESULT, 0, "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data);
    }

    /** Events reach the listener on the main thread, after the call that caused them. */
    private void answer(int type, int arg1, String info, Bundle data) {
        AIUIEvent event = new AIUIEvent(type, arg1, 0, info, data);
        main.post(() -> listener.onEvent(event));
    }
}
