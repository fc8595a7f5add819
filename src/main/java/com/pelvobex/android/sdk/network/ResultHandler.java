package com.pelvobex.android.sdk.network;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    final HttpTask owner;

    ResultHandler(HttpTask owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {

        if (-8888 == msg.what) {

            owner.listener.onError();
        }
    }
}
