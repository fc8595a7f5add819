/*
 * Menu callback for the account center's switch menu: each item's text is read from
 * switchMenuListView at its position, and a click on any item calls startLogin, whatever the
 * position.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.widget.MenuItemCallback;

/**
 * 切换帐号菜单
 */
final class SwitchMenuClickListener implements MenuItemCallback {
	final PelvoBexAcountCenterActivity accountCenterActivity;

	SwitchMenuClickListener(PelvoBexAcountCenterActivity activity) {
		this.accountCenterActivity = activity;
	}

	@Override
	public String getItemText(int position) {
		return (String) accountCenterActivity.switchMenuListView.getItem(position);
	}

	@Override
	public void onItemClick(int position) {
		PelvoBexAcountCenterActivity.startLogin(accountCenterActivity);
	}
}
