/*
 * Overloads that post a message to a UI Handler such as AccountPresenter. The message carries
 * nothing, an obj, an obj with arg1 and one string, or two strings in the data bundle, and every
 * overload posts it at once.
 */
package com.pelvobex.android.sdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 向界面 Handler 发送消息
 */
public final class DialogHelper {

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        // obtainMessage takes a Message from the shared pool instead of allocating a new one.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /**
     * str 放在 data 的 "str" 中
     */
    public static void sendMessage(Handler handler, int what, int arg1, Object obj, String str) {
        // arg2 is always 0.
        Message message = handler.obtainMessage(what, arg1, 0, obj);
        Bundle data = new Bundle();
        data.putString("str", str);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * 两个参数放在 data 的 "param1"、"param2" 中
     */
    public static void sendMessage(Handler handler, int what, String param1, String param2) {
        // Receivers read the two values with getData().getString("param1") and
        // getString("param2"); onActivityResult uses them for the order id and "0".
        Message message = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("param1", param1);
        data.putString("param2", param2);
        message.setData(data);
        handler.sendMessage(message);
    }
}
