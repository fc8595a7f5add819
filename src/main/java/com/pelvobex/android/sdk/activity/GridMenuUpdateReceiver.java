package com.pelvobex.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvobex.android.sdk.util.Logger;

/**
 * 菜单更新完成接收器
 * 
 */

final class GridMenuUpdateReceiver extends BroadcastReceiver {
	final PelvoBexGridMenuActivity gridMenuActivity;

	GridMenuUpdateReceiver(PelvoBexGridMenuActivity activity) {
		this.gridMenuActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(PelvoBexGridMenuActivity.TAG, "菜单更新完成接收...");
		// Unregisters itself on the first broadcast and clears the field, so later broadcasts are
		// not received. It then loads the menu again.
		gridMenuActivity.unregisterReceiver(gridMenuActivity.updateReceiver);
		gridMenuActivity.updateReceiver = null;
		gridMenuActivity.loadMenu();
	}
}
