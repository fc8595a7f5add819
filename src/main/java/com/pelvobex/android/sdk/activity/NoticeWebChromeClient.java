/*
 * Copies each page title that the notice WebView reports into the activity's titleView, after
 * WebChromeClient's own handling runs first.
 */
package com.pelvobex.android.sdk.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class NoticeWebChromeClient extends WebChromeClient {
	final PelvoBexNoticeActivity activity;
	
    NoticeWebChromeClient(PelvoBexNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		activity.titleView.setText(title);
	}
}
