/*
 * Bridges calls from JavaScript in a WebView to native code. Each method marked with
 * JavascriptInterface passes its string arguments unchanged to the callback given to the
 * constructor, and does nothing when that callback is null.
 */
package com.pelvobex.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class PelvoBexPaymentInJavascriptLocalObj {
	
	public static interface PelvoBexPaymentInJavascriptCallback{
		void onpay(String appid);
		void onpaywapcomplete(String status);
		void onpayForPPCredit(String appid,String amount);
		void onpayForSkyPay(String appid,String onactivity,String remind);
	};
	

	/**
	 * Set only by the constructor and may be null, in which case every bridge call is dropped
	 * without effect.
	 */
	private PelvoBexPaymentInJavascriptCallback callback=null;

	public PelvoBexPaymentInJavascriptLocalObj(PelvoBexPaymentInJavascriptCallback callback){
		this.callback=callback;
	};
	
	@JavascriptInterface
	public void onpay(String appid){
		if(this.callback!=null)
			this.callback.onpay(appid);
	};
	
	@JavascriptInterface
	public void onpaywapcomplete(String status){
		if(this.callback!=null)
			this.callback.onpaywapcomplete(status);
	};
	
	@JavascriptInterface
	public void onpayForPPCredit(String appid,String amount){
		if(this.callback!=null)
			this.callback.onpayForPPCredit(appid,amount);
	};
	
	@JavascriptInterface
	public void onpayForSkyPay(String appid,String onactivity,String remind){
		if(this.callback!=null)
			this.callback.onpayForSkyPay(appid,onactivity,remind);
	};
}
