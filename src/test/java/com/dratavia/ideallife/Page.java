/*
 * Drives the app's web bridge from a test in place of page script. Messages go into the jsbridge
 * interface's send(String) by reflection. The app's messages back are recovered from the scripts
 * RecordingWebView recorded, then parsed and kept. Every pump or clock step calls read(), which
 * also answers exec messages for actions registered here by sending jssdk_exec_resolve with the
 * app's sessionId. The web view must carry the RecordingWebView shadow and already have an
 * interface named jsbridge, or construction and reading fail.
 */
package com.dratavia.ideallife;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Does the part of a web page that cannot run under Robolectric, through the app's own bridge:
 * calls the JS interface's send(), and answers the app's "exec" messages for registered actions.
 */
public class Page {

    private final WebView web;
    private final Object bridge;
    private final Method send;
    /**
     * Action to handler; register() fills it and answer() looks each exec message's action up in
     * it.
     */
    private final Map<String, Function<JsonElement, JsonElement>> handlers = new HashMap<>();
    private final List<JsonObject> received = new ArrayList<>();
    /**
     * How many recorded scripts read() has already handled, so each script is parsed exactly once.
     */
    private int seen = 0;
    /**
     * Next sessionId for jssdk(): the first call sends 1000, the second 1001, and so on.
     */
    private int sessionId = 1000;

    public Page(WebView web) throws Exception {
        this.web = web;
        bridge = shadowOf(web).getJavascriptInterface("jsbridge");
        send = bridge.getClass().getMethod("send", String.class);
    }

    public JsonObject send(JsonObject message) {
        try {
            String answer = (String) send.invoke(bridge, message.toString());
            // A null or empty answer becomes an empty object, so callers read missing keys as null
            // instead of failing on a parse.
            return answer == null || answer.isEmpty() ? new JsonObject() : JsonParser.parseString(answer).getAsJsonObject();
        } catch (Exception e) {
            // Reflection wraps an exception thrown by the app in InvocationTargetException; either
            // way it reaches the test unchecked.
            throw new RuntimeException(e);
        }
    }

    /** window.$jssdk(action, params): the app's immediate answer. */
    public JsonObject jssdk(String action, JsonElement params) {
        JsonObject m = new JsonObject();
        m.addProperty("action", "jssdk." + action);
        m.addProperty("sessionId", sessionId++);
        if (params != null) m.add("params", params);
        return send(m);
    }

    /** window.$register(action, handler): the app may now call the page for it. */
    public void register(String action, Function<JsonElement, JsonElement> handler) {
        // Register messages carry no sessionId, and whatever the app answers to them is dropped.
        handlers.put(action, handler);
        JsonObject m = new JsonObject();
        m.addProperty("action", "jssdk_register." + action);
        send(m);
    }

    public void setItem(String key, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("key", key);
        p.addProperty("value", value);
        jssdk("localStorage.setItem", p);
    }

    /** Messages the app sent to this page so far (window.__jssdk._onReceive). */
    public List<JsonObject> received() {
        read();
        return received;
    }

    /** Runs the main looper's due tasks and answers the app, until done() or the timeout. */
    public boolean pumpUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the main looper's tasks already due; moving the clock forward is advance()'s
            // job.
            shadowOf(Looper.getMainLooper()).idle();
            read();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // A wall-clock pause that gives other threads time between passes; an interrupt
                // ends the wait as a timeout.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Moves the clock on, answering the app on the way. */
    public void advance(long millis) {
        // Steps the main looper 50 ms at a time and reads after each step; millis rounds up to
        // whole steps, so 120 runs three steps (150 ms) and 0 runs none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            read();
        }
    }

    private void read() {
        RecordingWebView shadow = Shadow.extract(web);
        List<String> fresh;
        synchronized (shadow.scripts) {
            // Copies the new tail under the lock RecordingWebView holds while adding, then parses
            // outside it; seen moves to the size at copy time.
            fresh = new ArrayList<>(shadow.scripts.subList(seen, shadow.scripts.size()));
            seen = shadow.scripts.size();
        }
        String prefix = "window.__jssdk._onReceive('";
        for (String script : fresh) {
            if (!script.startsWith(prefix)) continue;
            // Cuts the prefix and the last two characters, the closing quote and parenthesis in
            // the expected shape, then restores escaped quotes and backslashes before parsing.
            String text = script.substring(prefix.length(), script.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            received.add(message);
            // Every message is kept, but only those of type exec are answered.
            if ("exec".equals(message.get("type").getAsString())) answer(message);
        }
    }

    private void answer(JsonObject message) {
        Function<JsonElement, JsonElement> handler = handlers.get(message.get("action").getAsString());
        // An exec for an action nobody registered is left unanswered.
        if (handler == null) return;
        JsonObject m = new JsonObject();
        m.addProperty("action", "jssdk_exec_resolve");
        m.addProperty("sessionId", message.get("sessionId").getAsInt());
        // The handler gets the exec's data element (null when absent), and its result goes back as
        // params.
        m.add("params", handler.apply(message.get("data")));
        send(m);
    }
}
