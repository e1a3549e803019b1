/*
 * Declares a callback that receives a Handler together with two int values, progress and
 * childProgress.
 */
package com.dratavia.uikit.progress;

import android.os.Handler;

public interface DownLoadProcessListener {
    public void downLoadProcess(Handler handler, int progress, int childProgress);
}
