/*
 * Keeps navigation inside the bind page's WebView and shows the progress bar only between the
 * start and finish of each page load.
 */
package com.pelvobex.android.sdk.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BindBlogWebViewClient extends WebViewClient {
	final PelvoBexBindBlogActivity bindBlogActivity;

	BindBlogWebViewClient(PelvoBexBindBlogActivity activity) {
		this.bindBlogActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Reloading with getHeaders sends the activity's extra headers with every followed link,
		// and returning true cancels the WebView's own load of that URL.
		view.loadUrl(url, bindBlogActivity.getHeaders());
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		bindBlogActivity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		bindBlogActivity.progressBar.setVisibility(View.GONE);
	}
}
