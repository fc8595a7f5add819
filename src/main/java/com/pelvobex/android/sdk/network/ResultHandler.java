/*
 * Delivers a task's result on the main thread. A JSONObject goes to the listener's onSuccess; any
 * other value, including an exception or null, goes to onFailure.
 */
package com.pelvobex.android.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

final class ResultHandler extends Handler {
    final HttpTask owner;

    ResultHandler(HttpTask owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {

        if (-8888 == msg.what) {
            if (msg.obj instanceof JSONObject) {
                try {
                    owner.listener.onSuccess((JSONObject) msg.obj);
                } catch (Exception e) {
                    // An exception thrown by onSuccess is printed and swallowed, and onFailure is
                    // not called after it.
                    e.printStackTrace();
                }
                return;
            }
            owner.listener.onFailure();
        }
    }
}
