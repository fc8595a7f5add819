/*
 * Shows an agreement page full-screen in a JavaScript-enabled WebView. The page is picked from the
 * global PayStatus.payType and a URL built from PayStatus.baseUrl, and url is set before
 * AgreementLoadThread is started with this activity.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;

public class BankcardAgreement extends Activity {	
	Handler handler=new Handler();
	WebView webView;	
	String url="";
	@Override
	 protected void onCreate(Bundle arg0) {
		 super.onCreate(arg0);
		 setContentView(Tools.getResource(BankcardAgreement.this, "pp_bankcard_agreement",2));
		 getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		 Tools tools=new Tools(BankcardAgreement.this);
		 tools.setupDialogWindow((Dialog) null, false, false, true);
		 webView=(WebView) findViewById(Tools.getResource(BankcardAgreement.this, "pp_webview_agreement",1));
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.setWebViewClient(new AgreementWebViewClient(BankcardAgreement.this));
		 webView.requestFocus();
		 // 去掉基础地址末尾的25个字符
		 String baseUrl=PayStatus.baseUrl.substring(0, (PayStatus.baseUrl.length()-25));
		 // Pay type 3 uses the trimmed base itself, while any type other than 1 to 3 leaves url as
		 // the empty string it started with.
		 switch (PayStatus.payType) {
		case 1:
			url=baseUrl+"/FS/static/htm/ag_bank.htm";
			break;
		case 2:
			url=baseUrl+"/FS/static/htm/ag_credit.htm";
			break;
		case 3:
			url=baseUrl;
			break;

		default:
			break;
		}
		 AgreementLoadThread task=new AgreementLoadThread(BankcardAgreement.this);
		 task.start();
	}
}
