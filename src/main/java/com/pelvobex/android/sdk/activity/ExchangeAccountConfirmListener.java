/*
 * Dialog confirm handler that closes the dialog, then switches to the chosen user through the
 * static exchangeAccount, whichever button was pressed.
 */
package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.User;

final class ExchangeAccountConfirmListener implements DialogInterface.OnClickListener {
	final PelvoBexLoginActivity activity;
	private final User user;

	ExchangeAccountConfirmListener(PelvoBexLoginActivity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PelvoBexLoginActivity.exchangeAccount(activity, user);
	}
}
