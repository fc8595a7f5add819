/*
 * Logs page events for the voucher WebView. onPageFinished also sends 103 to statusReporter, so
 * every page that finishes loading produces that message. The other overrides only log and keep
 * the default WebView behavior.
 */
package com.pelvobex.android.sdk.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;

/**
 * WEBVIEW监听接口对象
 */

final class VoucherWebViewClient extends WebViewClient {

	final PelvoBexVoucherActivity voucherActivity;

	VoucherWebViewClient(PelvoBexVoucherActivity activity) {
		this.voucherActivity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug(PelvoBexVoucherActivity.TAG, "onPageFinished:" + url);
		// The default handling runs before the message is sent.
		super.onPageFinished(view, url);
		// 加载完页面
		DialogHelper.sendMessage(voucherActivity.statusReporter,
				103);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Only logs. The superclass method is not called.
		Logger.debug(PelvoBexVoucherActivity.TAG, "onPageStarted:" + url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(PelvoBexVoucherActivity.TAG, "shouldOverrideUrlLoading: "
				+ url);
		// The default result lets the WebView load the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// The error code is logged as a decimal number together with its description and URL.
		Logger.debug(PelvoBexVoucherActivity.TAG, String.format(
				"onReceivedError:errorCode=%d, description=%s, failingUrl=%s",
				errorCode, description, failingUrl));
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
