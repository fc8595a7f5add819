package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final PelvoBexAcountCenterActivity activity;

	EditorActionListener(PelvoBexAcountCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(actionId) {
			case 6:
				activity.submitNickname();
				break;
		}
		return true;
	}
}
