/*
 * Shows a one-button alert with icon, title and message. The OK button has a null listener, so
 * pressing it just closes the dialog.
 */
package com.pelvobex.android.sdk.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 支付宝支付的提示框
 */
public final class DialogUtils {

	public static void showDialog(Activity activity, String title, String message, int iconId) {
		new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
