/*
 * Callbacks that receive an activity's context at create, destroy, resume and pause.
 */
package com.dratavia.commonlib;

import android.content.Context;

public interface CommonActivityService {
    void onCreate(Context activity);
    void onDestory(Context activity);
    void onResume(Context activity);
    void onPause(Context activity);
}
