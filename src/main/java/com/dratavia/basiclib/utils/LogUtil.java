/*
 * Thin wrappers over android.util.Log, where String.valueOf turns a null message into "null".
 */
package com.dratavia.basiclib.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Log wrapper; printJson pretty-prints a JSON body. */
public class LogUtil {

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printJson(String tag, String json, String headString) {
        String message;
        try {
            // A null body is logged as an empty message, and text that does not start with { or [
            // is logged trimmed but otherwise unchanged.
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                // toString(4) indents each nested level by four spaces.
                message = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(4);
            } else {
                message = trimmed;
            }
        } catch (JSONException e) {
            // Malformed JSON falls back to the original, untrimmed text.
            message = json;
        }
        Log.d(tag, headString + "\n" + message);
    }
}
