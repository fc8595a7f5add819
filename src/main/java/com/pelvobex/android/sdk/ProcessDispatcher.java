package com.pelvobex.android.sdk;

import android.os.Bundle;

import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.util.StringUtils;

/**
 * 处理交易过程，发回给游戏CP
 */
final class ProcessDispatcher implements com.pelvobex.android.sdk.listener.OnProcessListener {
	final PelvoBex fame;

	ProcessDispatcher(PelvoBex pelvoBex) {
		this.fame = pelvoBex;
	}

	/**
	 * Does nothing when PelvoBex.callbacks is empty. Otherwise it passes resultCode and bundle to
	 * each listener in list order, skipping null entries.
	 */
	@Override
	public final void finishProcess(int resultCode, Bundle bundle) {
		if (!StringUtils.isNotEmpty(PelvoBex.callbacks)) {
			return;
		}

		for (int i = 0; i < PelvoBex.callbacks.size(); ++i) {
			OnProcessListener onProcessListener = (OnProcessListener) PelvoBex.callbacks.get(i);
			if (onProcessListener != null) {
				onProcessListener.finishProcess(resultCode, bundle);
			}
		}

	}
}
