/*
 * Turns select and delete taps in the saved-user list into messages 110 and 112 on the login
 * activity's callbackHelper. Each message carries the User at the tapped position, so the handler
 * does the work instead of the list callback.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.widget.UserItemListener;

/**
 * 保留用户信息列表点击事件
 * 
 */

final class LoginItemClickListener implements UserItemListener {
	final PelvoBexLoginActivity loginActivity;

	LoginItemClickListener(PelvoBexLoginActivity activity) {
		this.loginActivity = activity;
	}

	@Override
	public void onSelect(int position) {
		// The list item must be a User, because the cast throws for any other type.
		DialogHelper.sendMessage(loginActivity.callbackHelper, 110,
				(User) loginActivity.userListView.getItem(position));
	}

	@Override
	public void onDelete(int position) {
		DialogHelper.sendMessage(loginActivity.callbackHelper, 112,
				(User) loginActivity.userListView.getItem(position));
	}
}
