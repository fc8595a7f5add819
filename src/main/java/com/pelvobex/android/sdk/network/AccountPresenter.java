/*
 * Main-thread Handler that performs a fixed progress or toast action for certain message codes. It
 * then passes every message, whether or not it acted on it, to its listener.
 */
package com.pelvobex.android.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvobex.android.sdk.util.AppUtil;

/**
 * 在主线程处理界面消息: 101 提示, 102/104 显示进度(114 在 obj 的 Context 上), 103/115 关闭进度;
 * 每条消息随后交给 listener.
 */
public class AccountPresenter extends Handler {
    private final Context context;
    private final MessageListener listener;

    public AccountPresenter(Context context, MessageListener listener) {
        // Bound to the main looper, so messages sent from any thread, such as network callbacks,
        // change the UI on the main thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // A 101 message whose obj is not a String shows nothing, but it still reaches the
        // listener.
        if (101 == msg.what && msg.obj instanceof String) {
            AppUtil.showShortToast((String) msg.obj);
        } else if (102 == msg.what || 104 == msg.what) {
            AppUtil.showProgress(context, "", "", true);
        } else if (114 == msg.what) {
            // 114 requires a Context in obj; an obj of any other type fails the cast.
            AppUtil.showProgress((Context) msg.obj, "", "", true);
        } else if (103 == msg.what || 115 == msg.what) {
            AppUtil.dismissProgress();
        }
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
