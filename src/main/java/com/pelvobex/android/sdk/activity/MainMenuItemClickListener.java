/*
 * Maps a click position in the main grid to mainItems and hands that item to the static
 * onMenuItemSelected, so the grid's adapter must list mainItems in the same order.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;
import android.widget.AdapterView;

import com.pelvobex.android.sdk.model.MenuItem;

/**
 * 主菜单项点击
 * 
 */

final class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
	final PelvoBexGridMenuActivity gridMenuActivity;

	MainMenuItemClickListener(PelvoBexGridMenuActivity activity) {
		this.gridMenuActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PelvoBexGridMenuActivity.onMenuItemSelected(gridMenuActivity,
				(MenuItem) gridMenuActivity.mainItems.get(position));
	}
}
