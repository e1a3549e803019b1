/*
 * Wraps android.util.Log behind one static switch that starts off, so every call is dropped until
 * setEnable(true) runs; print turns a byte array into a single hex line logged at info level.
 */
package com.sollenia.base.util;

import android.util.Log;

import java.util.Locale;

public class LogUtil {
    private static boolean sEnable = false;
    public static void setEnable(boolean enable){
        sEnable = enable;
    }

    public static void i(String tag, String log){
        if(!sEnable) return;
        Log.i(tag, log);
    }

    public static void d(String tag, String log){
        if(!sEnable) return;
        Log.d(tag, log);
    }

    public static void w(String tag, String log){
        if(!sEnable) return;
        Log.w(tag, log);
    }

    public static void e(String tag, String log){
        if(!sEnable) return;
        Log.e(tag, log);
    }

    public static void print(String tag, byte[] data){
        if(!sEnable) return;

        int size = data == null ? 0 : data.length;
        String str = String.format(Locale.getDefault(), "byte[%d]", size);
        if (data != null) {
            // Example: {0x0A, (byte) 0xFF} logs "byte[2] 0A FF", and null logs just "byte[0]".
            for (byte da : data) str += String.format(" %02X", da);
        }
        Log.i(tag, str);
    }
}
