package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 关闭dialog，并处理相关事务
 */
final class DismissDialogActionListener implements DialogInterface.OnClickListener {
	private final String downloadUrl;
	private final Context context;
	final PelvoBex fame;

	DismissDialogActionListener(PelvoBex pelvoBex, String downloadUrl, Context context) {
		this.fame = pelvoBex;
		this.downloadUrl = downloadUrl;
		this.context = context;
	}

	/**
	 * Dismisses the dialog, then downloads from the stored downloadUrl with message code 39. The
	 * clicked button index is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		dialogInterface.dismiss();
		this.fame.downloadUpdate(downloadUrl, context, 39);
	}
}
