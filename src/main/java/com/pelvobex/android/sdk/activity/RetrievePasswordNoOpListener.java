/*
 * Message listener for the retrieve-password screen that ignores every message, so anything routed
 * to it has no effect.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Message;

import com.pelvobex.android.sdk.network.MessageListener;

final class RetrievePasswordNoOpListener implements MessageListener {
	final PelvoBexRetrievePasswordActivity activity;

    RetrievePasswordNoOpListener(PelvoBexRetrievePasswordActivity retrievePasswordActivity) {
		this.activity = retrievePasswordActivity;
	}

	@Override
	public final void handleMessage(Message message) {}
}
