/*
 * Runs the password-retrieval screen, which has one account field and a submit view. submit checks
 * for a network and a non-empty trimmed value, posts message 102 to loader, then sends v=3 and the
 * account to the retrieve-password endpoint, with the reply handled by
 * RetrievePasswordResponseCallback. The keyboard action on the field has its own
 * RetrievePasswordEditorActionListener, and the back and right modes are fixed constants.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

public class PelvoBexRetrievePasswordActivity extends PelvoBexBaseActivity
        implements View.OnClickListener {

    public static final String TAG = PelvoBexRetrievePasswordActivity.class
            .getSimpleName();

    private EditText accountView;

    final void submit() {
        KeyboardUtil.hideKeyboard(this);
        if (!NetworkUtil.isNetworkAvailable(PelvoBexRetrievePasswordActivity.this)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_has_not_network"),
                    new Object[0]);
            return;
        }

        // 判断非空
        String email = accountView.getText().toString().trim();
        // Only emptiness is checked here, with no email format test, and the trimmed text goes
        // into the request as it is.
        if (StringUtils.isEmpty(email)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_email_empty"),
                    new Object[0]);
            return;
        }

        DialogHelper.sendMessage(loader,
                102);
        ArrayList<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
        requestData.add(new BasicNameValuePair("v", "3"));
        requestData.add(new BasicNameValuePair("account", email));

        new GetRequest(ApiConfig.RETRIEVE_PASSWORD_URL, requestData,
                RequestParams.buildQueryString(), new RetrievePasswordResponseCallback(
                        PelvoBexRetrievePasswordActivity.this));
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // 输入密保邮箱界面专用
        accountView = (EditText) findViewByName("mAccountView_pelvobex_act_retrieve_password");
        setTitleText(AppUtil.getStringIdByName("pelvobex_title_retrieve_password"));
        AppUtil.setClickListeners(this, this, new int[] { AppUtil
                .getViewIdByName("mSubmitView_pelvobex_act_retrieve_password") });

        accountView
                .setOnEditorActionListener(new RetrievePasswordEditorActionListener(
                        this));
    }

    /**
     * Although it is declared after initViews, this field initializer runs at construction like
     * any other, so loader exists before submit can post to it.
     */
    AccountPresenter loader = new AccountPresenter(this,
            new RetrievePasswordNoOpListener(this));

    @Override
    final int getBackMode() {
        return BACKMODE_ACCOUNTCENTERACTIVITY;
    }

    @Override
    final int getRightMode() {
        return RIGHTMODE_NONE;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the submit view is handled; any other click goes only to super.onClick.
        if (AppUtil
                .getViewIdByName("mSubmitView_pelvobex_act_retrieve_password") == view
                .getId()) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtil.getLayoutIdByName("pelvobex_act_retrieve_password"));
        initViews();
    }
}
