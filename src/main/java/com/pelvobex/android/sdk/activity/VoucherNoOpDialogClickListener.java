/*
 * Dialog button listener for the voucher screen whose click does nothing, leaving only the
 * dialog's own dismissal.
 */
package com.pelvobex.android.sdk.activity;

import android.content.DialogInterface;

final class VoucherNoOpDialogClickListener implements DialogInterface.OnClickListener {
	final PelvoBexVoucherActivity activity;
	
    VoucherNoOpDialogClickListener(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
