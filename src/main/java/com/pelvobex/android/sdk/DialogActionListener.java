package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 点击时按下载地址下载更新, 消息代码 7
 */
final class DialogActionListener implements DialogInterface.OnClickListener {
	private final String downloadUrl;
	private final Context context;
	final PelvoBex fame;

	DialogActionListener(PelvoBex pelvoBex, String downloadUrl, Context context) {
		this.fame = pelvoBex;
		this.downloadUrl = downloadUrl;
		this.context = context;
	}

	/**
	 * Downloads from downloadUrl with message code 7 but leaves the dialog open, unlike the
	 * dismissing listeners.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int msg) {
		fame.downloadUpdate(downloadUrl, context, 7);
	}
}
