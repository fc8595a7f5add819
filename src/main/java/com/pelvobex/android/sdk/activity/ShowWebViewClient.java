/*
 * Keeps navigation inside the activity's WebView: each requested URL is logged and reloaded with
 * the activity's extra headers. Returning true stops the system from handling the link itself.
 */
package com.pelvobex.android.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.android.sdk.util.Logger;

final class ShowWebViewClient extends WebViewClient {
	final PelvoBexBaseWebActivity activity;
	
    ShowWebViewClient(PelvoBexBaseWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(PelvoBexShowWebViewActivity.TAG, "shouldOverrideUrlLoading: " + url);
		activity.getWebView().loadUrl(url, activity.getHeaders());
		return true;
	}
}
