/*
 * Bridge object whose onbind method a web page can call through @JavascriptInterface. It forwards
 * status and obj unchanged to the callback given at construction, and drops the call when that
 * callback is null.
 */
package com.pelvobex.android.sdk.jslocalobj;

import android.webkit.JavascriptInterface;

public class PelvoBexBindBlogJavascriptLocalObj {
	
	public static interface PelvoBexBindBlogJavascriptCallback{
		void onbind(String status,String obj);
	};
	

	private PelvoBexBindBlogJavascriptCallback callback=null;

	public PelvoBexBindBlogJavascriptLocalObj(PelvoBexBindBlogJavascriptCallback callback){
		this.callback=callback;
	};
	
	@JavascriptInterface
	public void onbind(String status,String obj){
		if(this.callback!=null)
			this.callback.onbind(status,obj);
	};
}
