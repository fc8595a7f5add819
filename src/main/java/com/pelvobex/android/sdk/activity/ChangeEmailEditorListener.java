package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class ChangeEmailEditorListener implements TextView.OnEditorActionListener {
	final PelvoBexChangeEmailActivity activity;

	ChangeEmailEditorListener(PelvoBexChangeEmailActivity activity) {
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
