// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): not served here; called members only.
// A payment service: every order answers unpaid (resultStatus 4000) unless a test's own call sets
// the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String sNextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 call answers ("9000" = paid). */
    public static void answerNextForTest(String resultStatus) {
        sNextStatus = resultStatus;
    }

    /** Answers resultStatus, result and memo as the SDK does; here the order is never paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = sNextStatus == null ? "4000" : sNextStatus;
        sNextStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "payment service unavailable");
        return result;
    }
}
