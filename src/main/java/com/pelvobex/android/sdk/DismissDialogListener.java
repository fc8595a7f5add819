package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 关闭Dialog
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	private final Context context;
	final PelvoBex fame;

	DismissDialogListener(PelvoBex pelvoBex, Context context) {
		this.fame = pelvoBex;
		this.context = context;
	}

	/**
	 * Dismisses the dialog first, then reports init done, whichever button was clicked.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		dialogInterface.dismiss();
		this.fame.sendInitDone(context);
	}
}
