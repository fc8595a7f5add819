package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 关闭dialog
 */
final class DismissDialogRetryListener implements DialogInterface.OnClickListener {
	private final Context context;
	final PelvoBex fame;

	DismissDialogRetryListener(PelvoBex pelvoBex, Context context) {
		this.fame = pelvoBex;
		this.context = context;
	}

	/**
	 * Dismisses the dialog, then reports init done, the same as DismissDialogListener.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		dialogInterface.dismiss();
		fame.sendInitDone(context);
	}
}
