/*
 * Callback carrying an activity result's request code, result code and intent.
 */
package com.dratavia.commonlib;

import android.content.Intent;

public interface OnAvoidResultListener {
    void onActivityResult(int requestCode,int resultCode,Intent data);
}
