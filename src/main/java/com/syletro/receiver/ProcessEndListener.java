/*
 * Broadcast receiver whose onReceive is empty, so any intent delivered to it is ignored.
 */
package com.syletro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProcessEndListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
