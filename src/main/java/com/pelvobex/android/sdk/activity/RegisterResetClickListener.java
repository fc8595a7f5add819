/*
 * Dialog button listener that clears the static email, account name and password on
 * PelvoBexRegisterActivity, then calls fillAutoAssignedAccount with the activity.
 */
package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

final class RegisterResetClickListener implements DialogInterface.OnClickListener {
	final PelvoBexRegisterActivity activity;

    RegisterResetClickListener(PelvoBexRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PelvoBexRegisterActivity.email = "";
		PelvoBexRegisterActivity.accountName = "";
		PelvoBexRegisterActivity.password = "";
		// Clearing comes first, so fillAutoAssignedAccount sees empty static values.
		PelvoBexRegisterActivity.fillAutoAssignedAccount(activity);
	}
}
