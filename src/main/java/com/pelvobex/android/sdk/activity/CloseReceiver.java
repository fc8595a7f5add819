/*
 * Broadcast receiver that finishes its activity for any intent it receives, whatever the action;
 * only the filter used at registration decides which broadcasts close the page.
 */
package com.pelvobex.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到关闭菜单广播时关闭界面
 */
final class CloseReceiver extends BroadcastReceiver {
	final PelvoBexBaseActivity activity;

	CloseReceiver(PelvoBexBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
