/*
 * Editor action listener that submits the email change when the keyboard's Done action fires; it
 * returns true for every action, so none reaches the default handling.
 */
package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ChangeEmailEditorListener implements TextView.OnEditorActionListener {
	final PelvoBexChangeEmailActivity activity;

	ChangeEmailEditorListener(PelvoBexChangeEmailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(actionId) {
			case EditorInfo.IME_ACTION_DONE:
				activity.submitEmailChange();
				break;
		}
		return true;
	}
}
