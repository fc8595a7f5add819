/*
 * An alert that shows the logged-in account using LoginManager's user code, or a please-log-in
 * hint when nobody is logged in, with a single confirm button. It uses StartMenuView's window type
 * so it can be shown from a context that is not an activity.
 */
package com.pelvobex.android.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.util.AppUtil;

/*
 * VerifyDialog
 * Note: 验证窗口, 回到游戏或登录后显示当前账号. 由服务显示, 使用浮窗类型.
 */
public class VerifyDialog extends AlertDialog {

	public VerifyDialog(Context context) {
		super(context);
		LoginManager loginManager = LoginManager.getInstance();
		setTitle(AppUtil.getStringIdByName("pelvobex_verify_title"));
		setMessage(loginManager.isLoggedIn()
				? context.getString(AppUtil.getStringIdByName("pelvobex_verify_account"), loginManager.getUserCode())
				: context.getString(AppUtil.getStringIdByName("pelvobex_hint_please_login")));
		// A null listener means the button only dismisses the dialog.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(AppUtil.getStringIdByName("pelvobex_btn_confirm")),
				(DialogInterface.OnClickListener) null);
		// Set in the constructor, before show, because a window's type must be fixed before the
		// window is added.
		getWindow().setType(StartMenuView.getWindowType());
	}
}
