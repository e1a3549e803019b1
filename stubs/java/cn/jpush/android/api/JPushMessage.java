// Stand-in for JPush 3.x/JCore 2.x (cn.jpush, cn.jiguang): not served here, and the push service itself
// is outside; messages come only through JPushInterface's own delivery methods. Called members only.
package cn.jpush.android.api;

import java.io.Serializable;

/** Result of an alias operation. */
public class JPushMessage implements Serializable {
    private final String alias;
    private final int sequence;
    private final int errorCode;

    JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
