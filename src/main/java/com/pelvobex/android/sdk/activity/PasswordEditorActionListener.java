package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	final PelvoBexLoginActivity activity;

	PasswordEditorActionListener(PelvoBexLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(actionId) {
			case 6:
				activity.onLeftButtonClick();
				break;
		}
		return true;
	}
}
