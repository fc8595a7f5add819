/*
 * Lets a logged-in user replace the account email after confirming with the password. The submit
 * button or the editor action on the email field leads to submitEmailChange. That method validates
 * the input, signals progressHandler and sends a GET request whose reply goes to
 * ChangeEmailRequestCallback, which is also given the new email. initViews, called by onCreate
 * after the layout is set, shows the current nickname and email from LoginManager.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DesEncryptor;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.HashUtil;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改邮箱
 */
public class PelvoBexChangeEmailActivity extends PelvoBexBaseActivity implements
		View.OnClickListener {
	public static final String TAG = PelvoBexChangeEmailActivity.class
			.getSimpleName();

	private TextView nicknameView, oldEmailView;
	private EditText emailView, passwordView;
	
	/**
	 * Wraps ChangeEmailMessageHandler; submitEmailChange sends it message 102 just before the
	 * request is built.
	 */
	AccountPresenter progressHandler = new AccountPresenter(this, new ChangeEmailMessageHandler(this));

	final void submitEmailChange() {
		KeyboardUtil.hideKeyboard(this);
		// Checks run in order and stop at the first failure, so at most one toast shows per
		// attempt.
		if (NetworkUtil.isNetworkAvailable(this) == false) {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"), new Object[0]);
		} else {
			final String email = emailView.getText().toString().trim();
			// Both fields are trimmed, so spaces at either end neither count toward the length nor
			// reach the server.
			String password = passwordView.getText().toString().trim();
			if (StringUtils.isEmpty(email)) {
				AppUtil.showLongToast(AppUtil.getStringIdByName("pelvobex_hint_new_email_empty"), new Object[0]);
			} else if (StringUtils.isEmail(email) == false) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_email_right_format"), new Object[0]);
			} else if (StringUtils.isEmpty(password)) {
				AppUtil.showLongToast(AppUtil.getStringIdByName("pelvobex_hint_password_empty"), new Object[0]);
			} else if (password.length() < 6 || password.length() > 12) {
				AppUtil.showLongToast(AppUtil.getStringIdByName("pelvobex_hint_password_length"), new Object[0]);
			} else {
				DialogHelper.sendMessage(progressHandler, 102);
				
				final String vPid = "4";
				ArrayList<NameValuePair> full_params = new ArrayList<NameValuePair>();
				full_params.add(new BasicNameValuePair("v", vPid));
				
				// The account value is the user id, not the old email, and it is DES encrypted
				// like the other fields.
				String userId = LoginManager.getInstance().getUserId();
				full_params.add(new BasicNameValuePair("account",
						DesEncryptor.encryptToString(userId)));
				
				// The password is hashed and lowercased before encryption, so the lowercase hash
				// is sent rather than the typed text.
				password = HashUtil.hash(password).toLowerCase();
				full_params.add(new BasicNameValuePair("password",
 						DesEncryptor.encryptToString(password)));
				
				full_params.add(new BasicNameValuePair("email",
						DesEncryptor.encryptToString(email)));
				
				
				// Only the constructor is called and the object is not kept; the callback gets
				// this activity and the validated email.
				new GetRequest(ApiConfig.CHANGE_EMAIL_URL,full_params,RequestParams.buildQueryString(),new ChangeEmailRequestCallback(this,email));
			}
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		nicknameView = (TextView) findViewByName("mNicknameView_pelvobex_act_chanage_email_menu");
		oldEmailView = (TextView) findViewByName("mOldEmailView_pelvobex_act_chanage_email_menu");
		emailView = (EditText) findViewByName("mEmailView_pelvobex_act_chanage_email_menu");
		passwordView = (EditText) findViewByName("mPasswordView_pelvobex_act_chanage_email_menu");
		setTitleText(AppUtil.getStringIdByName("pelvobex_title_change_email"));
		nicknameView.setText(LoginManager.getInstance().getNickname());
		oldEmailView.setText(LoginManager.getInstance().getUserCode());
		AppUtil.setClickListeners(this, this,
				new int[] { AppUtil.getViewIdByName("mSubmitView_pelvobex_act_chanage_email_menu") });
		// Only the new email field gets an editor action listener; the password field has none.
		emailView
				.setOnEditorActionListener(new ChangeEmailEditorListener(this));
	}

	@Override
	final int getBackMode() {
		return BACKMODE_ACCOUNTCENTERACTIVITY;
	}

	@Override
	final int getRightMode() {
		return RIGHTMODE_NONE;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The id is looked up by name on each click and compared with the clicked view, so other
		// clicks reach only the base handler.
		if (AppUtil.getViewIdByName("mSubmitView_pelvobex_act_chanage_email_menu") == v.getId()) {
			submitEmailChange();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getLayoutIdByName("pelvobex_act_change_email"));
		initViews();
	}

}
