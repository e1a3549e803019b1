/*
 * Runs the blocking Alipay call on a new thread, then switches back to the activity's UI thread to
 * report success or failure to the listener.
 */
package com.dratavia.module_common_business.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * Pays a signed order string through Alipay off the main thread and reports the outcome to the
 * listener; only resultStatus 9000 counts as paid.
 */
class PayImpl(private val activity: Activity, private val listener: IPayView) {

    fun goToAliPay(orderInfo: String) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            // Any other status, or a missing one, is reported as a failure.
            val paid = result["resultStatus"] == "9000"
            activity.runOnUiThread { if (paid) listener.onPaySuccess() else listener.onPayFail() }
        }.start()
    }
}
