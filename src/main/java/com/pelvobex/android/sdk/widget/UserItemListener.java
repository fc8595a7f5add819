/*
 * Row callbacks from PelvoBexUserListView, by row index: one for tapping the name, one for the
 * delete button.
 */
package com.pelvobex.android.sdk.widget;

/**
 * PelvoBexUserListView 的行点击与删除回调
 */
public interface UserItemListener {
	void onSelect(int position);

	void onDelete(int position);
}
