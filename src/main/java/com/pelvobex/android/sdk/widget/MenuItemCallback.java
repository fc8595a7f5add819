/*
 * Lets PelvoBexListView ask for each row's text and report taps by row index.
 */
package com.pelvobex.android.sdk.widget;

/**
 * PelvoBexListView 的行文字与点击回调
 */
public interface MenuItemCallback {
	String getItemText(int position);

	void onItemClick(int position);
}
