// Stand-in for JPush 3.x/JCore 2.x (cn.jpush, cn.jiguang): not served here, and the push service itself
// is outside; messages come only through JPushInterface's own delivery methods. Called members only.
package cn.jpush.android.api;

import java.io.Serializable;

/** A pass-through (custom) message; the field names are JPush's (Gson hands them to the web page). */
public class CustomMessage implements Serializable {
    public String messageId;
    public String appId;
    public String senderId;
    public String title;
    public String message;
    public String contentType;
    public String extra;
}
