/*
 * Stand-in for the Alipay payment call (the served SDK lacks pay(String); billing service). It
 * answers unpaid: resultStatus 6001 (left without paying), in the Alipay result string form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
