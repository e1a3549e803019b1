// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    /** Logs the contents at debug level, tagged with the calling class. */
    public static void d(Object... contents) {
        // Logs one plain line joined by spaces, without utilcode's bordered head, thread info or
        // log switch.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String tag = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (Object o : contents) sb.append(sb.length() == 0 ? "" : " ").append(o);
        }
        Log.d(tag, sb.toString());
    }
}
