/*
 * Base for SDK screens that host a WebView with the id pelvobex_web_container. After the title bar
 * setup, the WebView is configured for no caching, no zoom and plugins, and the subclass supplies
 * its WebViewClient. getHeaders builds one header map on first use, with a User-Agent1 entry, and
 * returns that same map on later calls.
 */
package com.pelvobex.android.sdk.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进入用户中心WebView 所有方法
 * 
 * 
 */
public abstract class PelvoBexBaseWebActivity extends PelvoBexBaseActivity {

	private final static String TAG = PelvoBexBaseWebActivity.class.getSimpleName();
	
	protected WebView webView; 
	private Map<String, String> headers;

	@Override
	protected void initViews() {
		super.initViews();

		webView = (WebView) findViewByName("pelvobex_web_container");
		// Layouts without the container leave webView null, and getWebView then returns null.
		if (StringUtils.isNotNull(webView)) {
			webView.requestFocus();
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // WebView加载的数据不使用缓存
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setPluginsEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setWebViewClient(createWebViewClient());

			// 滚动栏风格
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
	}

	protected abstract WebViewClient createWebViewClient(); // 实现回调接口

	/**
	 * header参数
	 */
	protected final Map<String, String> getHeaders() {

        // The same map instance is returned on every call, so entries added by callers persist.
        // User-Agent1 is filled in only when the key is missing, which keeps any value a caller
        // has already put there.
        if (null == headers) { // 生成默认header参数
            headers = new HashMap<String, String>(); 
        }
        if (!headers.containsKey("User-Agent1")) {  // 不包含"User-Agent1" key,添加键值对
            headers.put("User-Agent1", RequestParams.buildQueryString());
        }
        return headers;
    }

	public final WebView getWebView() {
		return webView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
