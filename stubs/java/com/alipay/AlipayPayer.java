/*
 * STAND-IN (stubs/): a plain local replacement for the Alipay payment SDK, which cannot be had
 * here. Every order answers NOT PAID (cancelled by the user), in the result form the SDK's
 * parser reads, unless a test's own call (payNextOrder) asked for the next order to be paid; a
 * paid answer returns the order text unsigned (the stand-in holds no Alipay key). Not the real SDK.
 */
package com.alipay;

import android.os.Handler;

public final class AlipayPayer {
    private static boolean payNext;

    /** For a test's own call only: the next order answers paid. */
    public static void payNextOrder() {
        payNext = true;
    }

    /** Pays orderInfo on a thread of its own, then sends what (obj: the result text) to handler. */
    public static void pay(final String orderInfo, final Handler handler, final int what) {
        final boolean paid = payNext;
        payNext = false;
        new Thread() {
            @Override
            public void run() {
                String result = paid
                        ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
                        : "resultStatus={6001};memo={用户取消了支付};result={}";
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        }.start();
    }
}
