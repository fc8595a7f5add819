/*
 * Click listener that only asks the grid menu activity to show its content again; it keeps no
 * state.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;

/**
 * 更多菜单页返回主菜单
 * 
 */

final class BackButtonClickListener implements View.OnClickListener {
	final PelvoBexGridMenuActivity gridMenuActivity;

	BackButtonClickListener(PelvoBexGridMenuActivity activity) {
		this.gridMenuActivity = activity;
	}

	@Override
	public void onClick(View v) {
		gridMenuActivity.showContent();
	}
}
