package com.pelvobex.android.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.android.sdk.util.Logger;

final class ShowWebViewClient extends WebViewClient {
	final PelvoBexShowWebViewActivity activity;
	
    ShowWebViewClient(PelvoBexShowWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(PelvoBexShowWebViewActivity.TAG, "shouldOverrideUrlLoading: " + url);
		activity.getWebView().loadUrl(url, activity.getExtraHeaders());
		return true;
	}
}
