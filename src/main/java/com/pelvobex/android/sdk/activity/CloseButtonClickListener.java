/*
 * Click listener that forwards to the grid menu activity's onRightButtonClick and keeps no state.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;

/**
 * 关闭菜单, 返回游戏
 * 
 */

final class CloseButtonClickListener implements View.OnClickListener {
	final PelvoBexGridMenuActivity gridMenuActivity;

	CloseButtonClickListener(PelvoBexGridMenuActivity activity) {
		this.gridMenuActivity = activity;
	}

	@Override
	public void onClick(View v) {
		gridMenuActivity.onRightButtonClick();
	}
}
