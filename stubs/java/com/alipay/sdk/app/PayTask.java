package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (the SDK is not served, and no payment service can be reached):
 * every payment answers unpaid (6001, cancelled by the user). Only a test may set the next answer
 * with answerNextPayWith.
 */
public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void answerNextPayWith(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Both arguments are ignored; no payment page opens, unlike Alipay's SDK.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
