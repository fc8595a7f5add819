package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 点击时转发标识与消息代码
 */
final class DialogActionListener implements DialogInterface.OnClickListener {
	private final String flag;
	private final Context context;
	final PelvoBex fame;

	DialogActionListener(PelvoBex pelvoBex, String flag, Context context) {
		this.fame = pelvoBex;
		this.flag = flag;
		this.context = context;
	}

	/**
	 * Forwards the flag with message code 7 but leaves the dialog open, unlike the dismissing
	 * listeners.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		fame.downloadUpdate(flag, context, 7);
	}
}
