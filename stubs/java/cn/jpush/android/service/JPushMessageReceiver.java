// Stand-in for JPush 3.x/JCore 2.x (cn.jpush, cn.jiguang): not served here, and the push service itself
// is outside; messages come only through JPushInterface's own delivery methods. Called members only.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/** The app's subclass gets JPushInterface's broadcasts (ACTION_RECEIVE_MESSAGE) as callbacks. */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(JPushInterface.EXTRA_KIND);
        Object data = intent.getSerializableExtra(JPushInterface.EXTRA_DATA);
        if (kind == null) return;
        switch (kind) {
            case "register": onRegister(context, (String) data); break;
            case "connected": onConnected(context, (Boolean) data); break;
            case "alias": onAliasOperatorResult(context, (JPushMessage) data); break;
            case "message": onMessage(context, (CustomMessage) data); break;
            case "arrived": onNotifyMessageArrived(context, (NotificationMessage) data); break;
            case "opened": onNotifyMessageOpened(context, (NotificationMessage) data); break;
            case "dismissed": onNotifyMessageDismiss(context, (NotificationMessage) data); break;
            default: break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /** By default an opened notification brings up the app's launcher activity. */
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launch);
        }
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }
}
