/*
 * STAND-IN (stubs/): a plain local replacement for the SkyPay billing SDK, which cannot be had
 * here. Every payment answers NOT PAID (cancelled), in the result form the SDK's parser reads,
 * unless a test's own call (payNextOrder) asked for the next payment to be paid. Not the real SDK.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

public final class SkyPayServer {
    private static final SkyPayServer INSTANCE = new SkyPayServer();
    private static boolean payNext;
    private Handler handler;

    public static SkyPayServer getInstance() {
        return INSTANCE;
    }

    /** For a test's own call only: the next payment answers paid. */
    public static void payNextOrder() {
        payNext = true;
    }

    /** Keeps the Handler that gets each payment's result (what 1000); 0 = ready. */
    public int init(Handler handler) {
        this.handler = handler;
        return 0;
    }

    /** payInfo: key=value pairs joined by '&'; its price goes back as pay_price. */
    public void pay(Activity activity, String payInfo) {
        String price = "0";
        for (String pair : payInfo.split("&")) {
            if (pair.startsWith("price=") && pair.length() > 6) price = pair.substring(6);
        }
        boolean paid = payNext;
        payNext = false;
        String result = "msg_code=100&pay_status=" + (paid ? "102" : "101") + "&pay_price=" + price
                + "&error_code=" + (paid ? "0" : "1");
        handler.sendMessage(handler.obtainMessage(1000, result));
    }
}
