/*
 * Receives every message an AccountPresenter handles, after the presenter's own progress or toast
 * action.
 */
package com.pelvobex.android.sdk.network;

import android.os.Message;

/**
 * AccountPresenter 收到的消息交给它处理
 */
public interface MessageListener {

    void handleMessage(Message message);
}
