/*
 * Shows a web page named by intent extras. onCreate reads the title, URL and a version flag, then
 * initViews sets the title, enables JavaScript, loads the URL with getHeaders() when a network is
 * present, and shows the SDK version label only when the flag is "1". Page events go to the
 * ShowWebViewClient returned by createWebViewClient.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;

public class PelvoBexShowWebViewActivity extends PelvoBexBaseWebActivity {

    String title = "";
    String url = "";
    // 是否显示SDK版本号
    String showVersion = "0";
    TextView versionView;

    static final String TAG = PelvoBexShowWebViewActivity.class.getSimpleName();

    @Override
    protected final void initViews() {
        super.initViews();
        versionView = (TextView) findViewById(AppUtil
                .getViewIdByName("pelvobex_web_text_version"));
        setTitleText(title);
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebChromeClient(new WebChromeClient());
        // Without a network, this method never loads the page and only shows a toast; the title
        // and version label are still set.
        if (!NetworkUtil.isNetworkAvailable(PelvoBexShowWebViewActivity.this)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_has_not_network"),
                    new Object[0]);
        } else {
            getWebView().loadUrl(url, getHeaders());
        }
        if ("1".equals(showVersion)) {
            versionView.setText(PelvoBex.getInstance().getVersion());
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return new ShowWebViewClient(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtil.getLayoutIdByName("pelvobex_act_showwebview_menu"));
        Intent intent = getIntent();
        // Missing extras leave the defaults: an empty title, an empty URL and "0", which hides the
        // version label. They must be read before initViews, which uses all three.
        if (intent != null) {
            if (intent.hasExtra("APPAAME_title")) {
                title = intent.getStringExtra("APPAAME_title");
            }
            if (intent.hasExtra("APPAAME_url")) {
                url = intent.getStringExtra("APPAAME_url");
            }
            if (intent.hasExtra("APPAAME_ISSHOW_SDKVERSION")) {
                showVersion = intent
                        .getStringExtra("APPAAME_ISSHOW_SDKVERSION");
            }
        }
        initViews();
    }
}
