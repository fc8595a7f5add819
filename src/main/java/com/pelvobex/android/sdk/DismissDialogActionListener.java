package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 关闭dialog，并处理相关事务
 */
final class DismissDialogActionListener implements DialogInterface.OnClickListener {
	private final String flag;
	private final Context context;
	final PelvoBex fame;

	DismissDialogActionListener(PelvoBex pelvoBex, String flag, Context context) {
		this.fame = pelvoBex;
		this.flag = flag;
		this.context = context;
	}

	/**
	 * Dismisses the dialog, then forwards the stored flag with message code 39. The clicked button
	 * index is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		dialogInterface.dismiss();
		this.fame.downloadUpdate(flag, context, 39);
	}
}
