// Stand-in for JPush 3.x/JCore 2.x (cn.jpush, cn.jiguang): not served here, and the push service itself
// is outside; messages come only through JPushInterface's own delivery methods. Called members only.
package cn.jpush.android.api;

import java.io.Serializable;

/** A notification; the field names are JPush's (Gson hands them to the web page). */
public class NotificationMessage implements Serializable {
    public String msgId;
    public int notificationId;
    public String appId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
