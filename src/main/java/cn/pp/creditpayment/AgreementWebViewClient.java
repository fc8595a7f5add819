/*
 * Keeps link navigation inside the agreement page: every clicked URL is loaded into the activity's
 * own WebView, and returning true stops the default handling.
 */
package cn.pp.creditpayment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 协议页面的链接在本页打开
 */
final class AgreementWebViewClient extends WebViewClient {

	final BankcardAgreement bankcardAgreement;

	AgreementWebViewClient(BankcardAgreement activity) {
		this.bankcardAgreement = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		bankcardAgreement.webView.loadUrl(url);
		return true;
	}
}
