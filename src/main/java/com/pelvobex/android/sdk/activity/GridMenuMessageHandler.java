/*
 * Handler that applies a downloaded icon to every menu item with the matching id, then refreshes
 * both grids.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvobex.android.sdk.model.MenuItem;

import java.io.File;

/**
 * 菜单图标下载完成后设置图标并刷新菜单
 * 
 */

final class GridMenuMessageHandler extends Handler {
	final PelvoBexGridMenuActivity gridMenuActivity;

	GridMenuMessageHandler(PelvoBexGridMenuActivity activity) {
		// Bound to the main looper, so messages sent from download threads are handled on the UI
		// thread, where the adapters are used.
		super(Looper.getMainLooper());
		this.gridMenuActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// -9999 carries the icon file path in msg.obj and the item id in "DOWNIMG_TAG".
		if (-9999 == msg.what && gridMenuActivity.allItems != null) {
			String id = msg.getData().getString("DOWNIMG_TAG");
			String path = (String) msg.obj;
			for (int i = 0; i < gridMenuActivity.allItems.size(); i++) {
				MenuItem item = (MenuItem) gridMenuActivity.allItems.get(i);
				// Every item with the id is updated, not only the first; a missing file leaves
				// iconPath unchanged, and a null id matches nothing.
				if (item.id.equals(id) && new File(path).exists()) {
					item.iconPath = path;
				}
			}
			// Both adapters are notified on every such message, even when no item matched.
			gridMenuActivity.mainAdapter.notifyDataSetChanged();
			gridMenuActivity.moreAdapter.notifyDataSetChanged();
		}
	}
}
