/*
 * Shows a notice page in a WebView that can't be left with the back key; the page is loaded
 * without cache only when the network is up, and its links are handled by ShowWebViewClient.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.StringUtils;

public class PelvoBexNoticeActivity extends PelvoBexBaseWebActivity {
  
  public static final String TAG = PelvoBexNoticeActivity.class.getSimpleName();
  
  ImageButton closeButton;
  TextView titleView;
  WebChromeClient chromeClient = new NoticeWebChromeClient(this);
  
  // 公告页不响应返回键
  @Override
  public void onBackPressed() {
  }
  
  @Override
  final protected WebViewClient createWebViewClient() {
      return new ShowWebViewClient(this);
  }  
  
  @Override
  final protected void initViews() {
      webView = (WebView) findViewByName("pelvobex_web_container");
      if (StringUtils.isNotNull(webView)) {
          webView.requestFocus();
          // LOAD_NO_CACHE means the notice is fetched again on every open rather than taken from
          // the WebView cache.
          webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
          webView.getSettings().setSupportZoom(false);
          webView.getSettings().setPluginsEnabled(true);
          webView.getSettings().setBuiltInZoomControls(false);
          // The client comes from createWebViewClient, which this class fixes as final to
          // ShowWebViewClient.
          webView.setWebViewClient(createWebViewClient());
          webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
      }
      webView.setWebChromeClient(chromeClient);
      closeButton = (ImageButton) findViewById(AppUtil.getViewIdByName("mCloseView_pelvobex_view_notice"));
      titleView = (TextView) findViewById(AppUtil.getViewIdByName("mTitleView_pelvobex_view_notice"));
      // With no network the page is never loaded, so the WebView stays blank and only the toast
      // shows; the close button is still wired below.
      if (NetworkUtil.isNetworkAvailable(this)) {
          getWebView().loadUrl("http://notice-service.example/notice.php", getHeaders());
      } else {
          AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"));
      }
      closeButton.setOnClickListener(new NoticeCloseClickListener(this));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before initViews, because every view lookup there reads from it.
      setContentView(AppUtil.getLayoutIdByName("pelvobex_view_notice"));
      initViews();
  }

}
