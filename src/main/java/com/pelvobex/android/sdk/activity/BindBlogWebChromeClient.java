/*
 * Mirrors the WebView's load progress, 0 to 100, onto the activity's progress bar; showing and
 * hiding the bar is done elsewhere.
 */
package com.pelvobex.android.sdk.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BindBlogWebChromeClient extends WebChromeClient {
	final PelvoBexBindBlogActivity bindBlogActivity;

	BindBlogWebChromeClient(PelvoBexBindBlogActivity activity) {
		this.bindBlogActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		bindBlogActivity.progressBar.setProgress(newProgress);
	}
}
