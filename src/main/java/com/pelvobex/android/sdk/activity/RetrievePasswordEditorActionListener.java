/*
 * Keyboard action listener for the retrieve-password form: IME_ACTION_DONE calls submit().
 * Returning true marks every action as consumed, so other action ids do nothing at all.
 */
package com.pelvobex.android.sdk.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class RetrievePasswordEditorActionListener implements TextView.OnEditorActionListener {
	final PelvoBexRetrievePasswordActivity activity;

	RetrievePasswordEditorActionListener(PelvoBexRetrievePasswordActivity retrievePasswordActivity) {
		this.activity = retrievePasswordActivity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		switch(actionId) {
			case EditorInfo.IME_ACTION_DONE:
				activity.submit();
				break;
		}
		return true;
	}
}
