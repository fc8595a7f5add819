/*
 * Callback the game implements to receive a result code and an optional bundle from the SDK.
 */
package com.pelvobex.android.sdk.listener;

import android.os.Bundle;

/**
 * 游戏接收 SDK 处理结果的回调
 */
public interface OnProcessListener {

	void finishProcess(int resultCode, Bundle bundle);
}
