/*
 * Close action for the notice screen: it broadcasts code 39 on the action built from the package
 * name plus "_APPAAME_ACTION_INIT", then finishes the notice activity.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.util.AppUtil;

final class NoticeCloseClickListener implements android.view.View.OnClickListener {
	final PelvoBexNoticeActivity activity;
	
    NoticeCloseClickListener(PelvoBexNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The broadcast is sent before finish(), while the activity is still usable as its
		// context.
		AppUtil.sendCodeBroadcast(PelvoBex.getPackageName().concat(
                "_APPAAME_ACTION_INIT"), 39 ,
				activity);
		activity.finish();
	}
}
