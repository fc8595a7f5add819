/*
 * On any SMS change, reads the body of the newest inbox message and copies its first standalone 6-
 * or 4-digit number into the code field. The Handler is created on the constructing thread, so
 * onChange, and with it setText, runs there.
 */
package cn.pp.creditpayment.logic;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信观察者：收到新短信时读出其中的验证码填入输入框
 */
public class AuthCodeObserver extends ContentObserver {
	private Activity activity;
	private EditText authCodeEdit;

	public AuthCodeObserver(Activity activity, EditText authCodeEdit) {
		super(new Handler());
		this.activity = activity;
		this.authCodeEdit = authCodeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Sorted by date descending and only the first row is read, so it takes the latest
			// message, not necessarily the one that triggered the change.
			cursor = activity.getContentResolver().query(
					Uri.parse("content://sms/inbox"), new String[] { "body" },
					null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The lookarounds reject digits inside longer numbers, and 6 digits are tried
				// before 4: "code 123456" gives 123456, while "12345" and "1234567" match nothing.
				Matcher matcher = Pattern.compile("(?<!\\d)(\\d{6}|\\d{4})(?!\\d)")
						.matcher(cursor.getString(0));
				if (matcher.find()) {
					authCodeEdit.setText(matcher.group(1));
				}
			}
		} catch (SecurityException e) {
			// 未获读短信权限时由用户自行输入
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
