/*
 * Broadcast receiver that acts only on the action given at construction. It hands the APPAAME_CODE
 * extra and the full extras bundle to the game's listener.
 */
package com.pelvobex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvobex.android.sdk.listener.OnProcessListener;

/**
 * 接收某个 action 的结果广播, 把 APPAAME_CODE 和附加数据交给游戏的 listener
 */
public class PelvoBexProcessReceiver extends BroadcastReceiver {
	private final String action;
	private final OnProcessListener listener;

	public PelvoBexProcessReceiver(String action, OnProcessListener listener) {
		this.action = action;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null && action.equals(intent.getAction())) {
			// A missing code arrives as 0, and the extras bundle is null when the intent carries
			// none.
			listener.finishProcess(intent.getIntExtra("APPAAME_CODE", 0), intent.getExtras());
		}
	}
}
