package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class RetrievePasswordEditorActionListener implements TextView.OnEditorActionListener {
	final PelvoBexRetrievePasswordActivity activity;

	RetrievePasswordEditorActionListener(PelvoBexRetrievePasswordActivity retrievePasswordActivity) {
		this.activity = retrievePasswordActivity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(actionId) {
			case 6:
				activity.submit();
				break;
		}
		return true;
	}
}
