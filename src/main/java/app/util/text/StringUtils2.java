/*
 * Small helpers for building log text: they join strings through StringBuffer or StringBuilder, or
 * move a finished buffer into a target and start a new one. One helper wraps a Throwable as the
 * cause of a NoClassDefFoundError. Another logs a message and then stops the CallManager IoCtrl
 * timer.
 */
package app.util.text;

import app.intercom.call.CallManager;

import com.telvozo.cloud.intercom.utils.IntercomLogUtils;

public class StringUtils2 {
    public static String concat(String first, String second) {
        // A null argument is appended as "null", so concat(null, "x") gives "nullx".
        return new StringBuffer().append(first).append(second).toString();
    }

    public static String appendBoth(StringBuffer buffer, String first, String second) {
        buffer.append(first);
        buffer.append(second);
        return buffer.toString();
    }

    public static StringBuffer newBuffer(String text) {
        return new StringBuffer().append(text);
    }

    // Appends text to buffer, copies buffer into target and starts a new buffer with next
    public static StringBuffer moveToBuffer(StringBuffer buffer, String text, StringBuffer target, String next) {
        // buffer keeps the appended text; the returned buffer holds only next.
        buffer.append(text);
        target.append(buffer.toString());
        return new StringBuffer().append(next);
    }

    // Appends text to builder, copies builder and suffix into target and starts a new builder with next
    public static StringBuilder moveBuilderToBuffer(StringBuilder builder, String text, StringBuffer target, String suffix, String next) {
        builder.append(text);
        target.append(builder.toString());
        target.append(suffix);
        return new StringBuilder().append(next);
    }

    public static Throwable setCause(Throwable err) {
        // The returned error carries err as its cause; it is a fresh instance, so initCause is
        // called on an error that has no cause yet.
        NoClassDefFoundError ncdfe12 = new NoClassDefFoundError();
        ncdfe12.initCause(err);
        return ncdfe12;
    }

    public static void logAndReset(String msg, Object id, String tag) {
        // id is joined by string concatenation, so a null id prints as "null".
        IntercomLogUtils.i(tag, msg + id);
        CallManager.getInstance().stopIoCtrlTimer();
    }

    public static StringBuilder newBuilder(String buf) {
        return new StringBuilder().append(buf);
    }
}
