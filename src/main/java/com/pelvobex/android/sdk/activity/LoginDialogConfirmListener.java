package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.DialogHelper;

final class LoginDialogConfirmListener implements android.content.DialogInterface.OnClickListener {
	final PelvoBexLoginActivity activity;
	private final User loginResult;
	
    LoginDialogConfirmListener(PelvoBexLoginActivity activity, User loginResult) {
		this.activity = activity;
		this.loginResult = loginResult;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DialogHelper.sendMessage(activity.callbackHelper, 114);
		activity.removeUser(loginResult);
		DialogHelper.sendMessage(activity.callbackHelper, 115);
	}
}
