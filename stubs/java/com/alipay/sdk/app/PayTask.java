package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay SDK (billing: not rebuilt here). No payment is made: pay() answers
 * that the user cancelled (6001), and no Alipay account exists. Only a test may set another answer.
 */
public class PayTask {
    /** The resultStatus pay() answers; set only by a test. */
    public static volatile String answerStatus = "6001";
    /** What checkAccountIfExist() answers; set only by a test. */
    public static volatile boolean accountExists = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + answerStatus + "};memo={};result={" + orderInfo + "}";
    }

    public boolean checkAccountIfExist() {
        return accountExists;
    }
}
