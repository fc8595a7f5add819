/*
 * Shows a web page in a WebView where the user binds a microblog account, then hands the outcome
 * back to the activity that started it. onCreate reads the weibo_type extra before calling
 * initViews. initViews builds the WebView, registers a JavaScript bridge and loads the bind URL
 * with the extra header from getHeaders. handleBindResult takes the encrypted status and payload
 * strings. On success it returns the decrypted payload to the caller under the "json" extra.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelvobex.android.sdk.jslocalobj.PelvoBexBindBlogJavascriptLocalObj;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.Encryptor;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PelvoBexBindBlogActivity extends PelvoBexBaseActivity {
	private static final String TAG = PelvoBexBindBlogActivity.class.getSimpleName();

	private WebView webView;
	ProgressBar progressBar;
	private Map headers;
	
	String url;
	/**
	 * Defaults to 0 and is changed only by the weibo_type extra; the value 1 picks the Sina title,
	 * and any other value picks the QQ title.
	 */
	int weiboType = 0;
	
	/**
	 * 请求中的 bindtype 参数
	 */
	int bindType = 1;
	
	@Override
	protected final void initViews() {
		super.initViews();
		setTitleText((1 == weiboType) ? getString(AppUtil.getStringIdByName("pelvobex_hint_bindblog_sina"))
				: getString(AppUtil.getStringIdByName("pelvobex_hint_bindblog_qq")));
		progressBar = (ProgressBar) findViewByName("pelvobex_pgb_loading");
		webView = (WebView) findViewByName("pelvobex_web_container");
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the bridge under the name local_obj, so the page and this name must
		// stay in step.
		webView.addJavascriptInterface(new PelvoBexBindBlogJavascriptLocalObj(new BindBlogJsBridge(this)), "local_obj");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new BindBlogWebViewClient(this));
		webView.setWebChromeClient(new BindBlogWebChromeClient(this));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Without a network only a toast appears and no URL is loaded.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"), new Object[0]);
		} else {
			final String pid = "3";
			// Arguments fill the placeholders in order: v gets "3", mode gets weiboType, pid gets
			// the user type from LoginManager and bindtype gets bindType. With weiboType 1, user
			// type 2 and bindType 1 the query reads v=3&mode=1&access=2&pid=2&bindtype=1.
			url = String.format("%s?v=%s&mode=%d&access=2&pid=%d&bindtype=%s", ApiConfig.BIND_BLOG_URL, pid, weiboType, LoginManager.getInstance()
					.getUserType(), bindType);
			webView.loadUrl(url, getHeaders());
		}
	}

	protected final void handleBindResult(String status, String obj) {
		final Intent data = getIntent();
		final JSONObject status_JSON = Encryptor.decrypt("0", 3, status);
		// If status does not decrypt, the screen closes as with the back key. A decrypted status
		// other than "1" or "-1", or a "1" whose payload does not decrypt, leaves the screen open.
		if (StringUtils.isNotEmpty(status_JSON)) {
			status = status_JSON.optString("status");
			if (status.equals("1")) {		
				final JSONObject obj_JSON = Encryptor.decrypt("0", 3, obj);
				if (StringUtils.isNotEmpty(obj_JSON)) {
					data.putExtra("json", obj_JSON.toString());
					this.setResult(RESULT_OK, data);
					this.finish();
				}
			} else if (status.equals("-1")) {
				AppUtil.showShortToast((CharSequence) status_JSON.optString("msg"));
				this.finish();
			}
		} else {
			onBackPressed();
		}
	}

	@Override
	final int getBackMode() {
		return BACKMODE_ACCOUNTCENTERACTIVITY;
	}

	@Override
	final int getRightMode() {
		return RIGHTMODE_NONE;
	}

	/**
	 * Creates the map on first use and adds User-Agent1 only once, so later calls reuse the query
	 * string built at that time.
	 */
	protected final Map getHeaders() {
		if(headers == null){
            headers = new HashMap();
        }
        if(!headers.containsKey("User-Agent1")){
            headers.put("User-Agent1", RequestParams.buildQueryString());
        }
        return headers;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getLayoutIdByName("pelvobex_act_bind_blog"));
		Intent intent = getIntent();
		// The default 1 is never used because the extra is checked first. weiboType must be set
		// before initViews, which reads it for the title and the URL.
		if (null != intent && intent.hasExtra("weibo_type")) {
			weiboType = intent.getIntExtra("weibo_type", 1);
		}
		initViews();
	}
}
