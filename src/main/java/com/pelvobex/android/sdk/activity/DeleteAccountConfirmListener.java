/*
 * Dialog confirm handler that closes the dialog, then brackets activity.removeUser with messages
 * 114 and 115 on the callback helper, so the activity is told before and after the removal.
 */
package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.DialogHelper;

final class DeleteAccountConfirmListener implements DialogInterface.OnClickListener {
	final PelvoBexLoginActivity activity;
	private final User user;
	
    DeleteAccountConfirmListener(PelvoBexLoginActivity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DialogHelper.sendMessage(activity.callbackHelper, 114);
		activity.removeUser(user);
		DialogHelper.sendMessage(activity.callbackHelper, 115);
	}
}
