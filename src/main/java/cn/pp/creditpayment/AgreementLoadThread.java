/*
 * Runs as its own thread but only posts a task to the activity's handler, so loadUrl runs on that
 * handler's thread rather than on this one.
 */
package cn.pp.creditpayment;

/**
 * 在主线程中加载协议页面
 */
final class AgreementLoadThread extends Thread {

	final BankcardAgreement bankcardAgreement;

	AgreementLoadThread(BankcardAgreement activity) {
		this.bankcardAgreement = activity;
	}

	@Override
	public void run() {
		bankcardAgreement.handler.post(new Runnable() {
			public void run() {
				bankcardAgreement.webView.loadUrl(bankcardAgreement.url);
			}
		});
	}
}
