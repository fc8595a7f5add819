/*
 * Dialog button listener for PelvoBexBaseActivity whose click does nothing, so pressing the button
 * leaves only the dialog's own default dismissal.
 */
package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final PelvoBexBaseActivity activity;

    NoOpDialogClickListener(PelvoBexBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton) {}
}
